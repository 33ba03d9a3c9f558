package pl.dorlavio.payapp.app2app;

public final class R {
}
