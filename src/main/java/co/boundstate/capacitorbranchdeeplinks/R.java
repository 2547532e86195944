package co.boundstate.capacitorbranchdeeplinks;

public final class R {
    private R() {
    }

    public static final class id {
        public static int webview = 2131362589;

        private id() {
        }
    }

    public static final class layout {
        public static int bridge_layout_main = 2131558431;

        private layout() {
        }
    }

    public static final class string {
        public static int my_string = 2131886485;

        private string() {
        }
    }
}
