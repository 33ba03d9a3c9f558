package pl.jaldevan.integration.lib.protocol;

import java.nio.charset.Charset;

interface Constants {
	Charset charset = Charset.forName("ISO-8859-2");
}
