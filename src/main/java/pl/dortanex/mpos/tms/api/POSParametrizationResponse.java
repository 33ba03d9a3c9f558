/*
 * Parametrization response that bundles terminal and user parameters.
 */
package pl.dortanex.mpos.tms.api;

public class POSParametrizationResponse extends POSResponse {
    private static final long serialVersionUID = 8634518125908998949L;
    private POSTerminalParametrizationResponse terminalParams;
    private POSUserParametrizationResponse userParams;

    public void setTerminalParams(POSTerminalParametrizationResponse terminalParams) {
        this.terminalParams = terminalParams;
    }

    public void setUserParams(POSUserParametrizationResponse userParams) {
        this.userParams = userParams;
    }

    public POSTerminalParametrizationResponse getTerminalParams() {
        return terminalParams;
    }

    public POSUserParametrizationResponse getUserParams() {
        return userParams;
    }

    /**
     * Only the terminal parameters are trimmed; userParams is left untouched. The terminal maps
     * are cleared in place, so call this only on a response that is about to be logged and will
     * not be used afterwards.
     */
    @Override
    public void hideLongFieldsForLogger() {
        super.hideLongFieldsForLogger();
        if (terminalParams != null) {
            terminalParams.hideLongFieldsForLogger();
        }
    }
}
