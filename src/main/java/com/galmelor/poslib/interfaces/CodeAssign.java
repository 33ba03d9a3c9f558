package com.galmelor.poslib.interfaces;

import android.content.Context;
import com.galmelor.poslib.enums.CodeAssignType;
import java.util.UUID;

/**
 * Something a code (barcode, number) can be assigned to.
 */
public interface CodeAssign {
    UUID getId();

    String getName(Context context);

    String getNameOfTable();

    String getField();

    CodeAssignType getCodeType();

    void persistNumber(String number);
}
