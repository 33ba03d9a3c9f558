package com.fenvevo;

public final class R {

    private R() {
    }

    public static final class raw {

        public static final int alertSound = org.velterix.galmelor.R.raw.alertSound;

        public static final int silence = org.velterix.galmelor.R.raw.silence;

        private raw() {}
    }
}
