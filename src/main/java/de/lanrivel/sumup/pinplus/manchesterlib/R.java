package de.lanrivel.sumup.pinplus.manchesterlib;

public final class R {

    public static final class raw {

        public static final int silence;

        private raw() {
        }

        static {
            silence = org.velterix.galmelor.R.raw.silence;
        }
    }

}
