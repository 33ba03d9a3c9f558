/*
 * Holds process-wide tipping state in a single enum constant: the tipping mode (None by default),
 * an enabled flag (true by default) and whether the tip prompt was shown. Both counts as on-device
 * and as end-of-day in the two checks. TransactionRequester reads isTipEndOfDay to turn off
 * auto-confirmation for offline and voice-referral requests.
 */
package com.tellalix.cardeasemobile;

enum TippingSettings {
    INSTANCE;

    public CardEaseMobileTippingEnum tippingOption = CardEaseMobileTippingEnum.None;

    public boolean tipEnabled = true;

    public boolean tipPromptShown = false;

    public void setTippingOption(CardEaseMobileTippingEnum tippingOption) {
        this.tippingOption = tippingOption;
    }

    public void setTipEnabled(boolean enabled) {
        this.tipEnabled = enabled;
    }

    public boolean isTipOnDevice() {
        return (tippingOption == CardEaseMobileTippingEnum.OnDevice || tippingOption == CardEaseMobileTippingEnum.Both);
    }

    public void setTipPromptShown(boolean tipPromptShown) {
        this.tipPromptShown = tipPromptShown;
    }

    public boolean isTipEndOfDay() {
        return (tippingOption == CardEaseMobileTippingEnum.EndOfDay || tippingOption == CardEaseMobileTippingEnum.Both);
    }

    public CardEaseMobileTippingEnum getTippingOption() {
        return tippingOption;
    }

    public boolean getTipEnabled() {
        return tipEnabled;
    }

    public boolean getTipPromptShown() {
        return tipPromptShown;
    }
}
