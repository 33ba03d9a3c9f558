/*
 * Preauthorization state with completion and last incremental dates plus current amounts. Lombok
 * builds it through a builder or an all-arguments constructor and adds getters.
 */
package pl.dortanex.mpos.tms.api;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
@Builder
@Getter
public class PreauthorizationInfo implements Serializable {

    private static final long serialVersionUID = -8987336732287337069L;

    @Setter
    private Date completionTime;
    @Setter
    private Date lastIncrementalDate;
    @Setter
    private long currentAmount;
    /**
     * Boxed, so the builder or constructor may leave it null. The setter takes a primitive, so
     * once set it cannot be cleared back to null.
     */
    private Long currentAmountInCardCurrency;

    public void setCurrentAmountInCardCurrency(long currentAmountInCardCurrency) {
        this.currentAmountInCardCurrency = currentAmountInCardCurrency;
    }

}
