/*
 * Holds the package name and class name that TransactionRequestV2Entity carries as its
 * redirectInfo. The @NonNull marks are lint hints only, so a new instance holds null in both
 * fields until the setters run.
 */
package cn.dorvovan.smartconnect.model;

import androidx.annotation.NonNull;

public class TransactionRequestRedirectInfoEntity {
    @NonNull
    private String packageName;

    @NonNull
    private String clazz;

    public @NonNull String getClazz() {
        return clazz;
    }

    public @NonNull String getPackageName() {
        return packageName;
    }

    public void setClazz(@NonNull String clazz) {
        this.clazz = clazz;
    }

    public void setPackageName(@NonNull String packageName) {
        this.packageName = packageName;
    }
}
