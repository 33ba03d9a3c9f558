/*
 * Serializable link with a required href and rel and an optional type. Lombok generates the
 * builder, both constructors, accessors, equals and hashCode.
 */
package pl.dortanex.mpos.tms.api;

import java.io.Serializable;
import java.net.URI;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Link implements Serializable {

	/**
	 * These not-null rules carry no group, so they run in the default validation group.
	 */
	@NotNull
	private URI href;

	@NotNull
	private String rel;

	private String type;

}
