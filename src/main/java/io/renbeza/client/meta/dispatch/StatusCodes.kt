/*
 * Holds the detailed failure codes as named Int constants and turns failure and detailed codes
 * into text through two ConstantLookup instances. failureCodes is built over the Failures,
 * TransactionFailures and ConfigFailures holders. detailCodes is built over this object alone.
 * describe formats a top-level code through failureCodes. describeDetailed formats the
 * accompanying detailed code through detailCodes, except that for top-level code 800 a
 * non-negative detail is returned as a plain number.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Failures
import io.renbeza.client.config.ConfigFailures
import io.renbeza.client.transaction.TransactionFailures

/**
 * Each constant's name spells out its own value, with MINUS marking negatives. The values are not
 * contiguous, so the gaps are not codes of their own.
 */
object StatusCodes {
    // Detailed failure codes; their names are resolved through detailCodes.
    const val DETAILED_CODE_1 = 1
    const val DETAILED_CODE_2 = 2
    const val DETAILED_CODE_10 = 10
    const val DETAILED_CODE_11 = 11
    const val DETAILED_CODE_12 = 12
    const val DETAILED_CODE_13 = 13
    const val DETAILED_CODE_14 = 14
    const val DETAILED_CODE_15 = 15
    const val DETAILED_CODE_20 = 20
    const val DETAILED_CODE_21 = 21
    const val DETAILED_CODE_22 = 22
    const val DETAILED_CODE_23 = 23
    const val DETAILED_CODE_24 = 24
    const val DETAILED_CODE_25 = 25
    const val DETAILED_CODE_30 = 30
    const val DETAILED_CODE_31 = 31
    const val DETAILED_CODE_40 = 40
    const val DETAILED_CODE_50 = 50
    const val DETAILED_CODE_55 = 55
    const val DETAILED_CODE_56 = 56
    const val DETAILED_CODE_57 = 57
    const val DETAILED_CODE_58 = 58
    const val DETAILED_CODE_60 = 60
    const val DETAILED_CODE_61 = 61
    const val DETAILED_CODE_62 = 62
    const val DETAILED_CODE_65 = 65
    const val DETAILED_CODE_66 = 66
    const val DETAILED_CODE_70 = 70
    const val DETAILED_CODE_71 = 71
    const val DETAILED_CODE_72 = 72
    const val DETAILED_CODE_73 = 73
    const val DETAILED_CODE_74 = 74
    const val DETAILED_CODE_75 = 75
    const val DETAILED_CODE_76 = 76
    const val DETAILED_CODE_77 = 77
    const val DETAILED_CODE_78 = 78
    const val DETAILED_CODE_80 = 80
    const val DETAILED_CODE_90 = 90
    const val DETAILED_CODE_91 = 91
    const val DETAILED_CODE_92 = 92
    const val DETAILED_CODE_95 = 95
    const val DETAILED_CODE_96 = 96
    const val DETAILED_CODE_97 = 97
    const val DETAILED_CODE_98 = 98
    const val DETAILED_CODE_100 = 100
    const val DETAILED_CODE_101 = 101
    const val DETAILED_CODE_102 = 102
    const val DETAILED_CODE_103 = 103
    const val DETAILED_CODE_105 = 105
    const val DETAILED_CODE_108 = 108
    const val DETAILED_CODE_110 = 110
    const val DETAILED_CODE_111 = 111
    const val DETAILED_CODE_112 = 112
    const val DETAILED_CODE_113 = 113
    const val DETAILED_CODE_114 = 114
    const val DETAILED_CODE_115 = 115
    const val DETAILED_CODE_120 = 120
    const val DETAILED_CODE_121 = 121
    const val DETAILED_CODE_122 = 122
    const val DETAILED_CODE_123 = 123
    const val DETAILED_CODE_124 = 124
    const val DETAILED_CODE_125 = 125
    const val DETAILED_CODE_126 = 126
    const val DETAILED_CODE_127 = 127
    const val DETAILED_CODE_128 = 128
    const val DETAILED_CODE_130 = 130
    const val DETAILED_CODE_131 = 131
    const val DETAILED_CODE_150 = 150
    const val DETAILED_CODE_151 = 151
    const val DETAILED_CODE_152 = 152
    const val DETAILED_CODE_153 = 153
    const val DETAILED_CODE_160 = 160
    const val DETAILED_CODE_165 = 165
    const val DETAILED_CODE_166 = 166
    const val DETAILED_CODE_167 = 167
    const val DETAILED_CODE_168 = 168
    const val DETAILED_CODE_169 = 169
    const val DETAILED_CODE_170 = 170
    const val DETAILED_CODE_175 = 175
    const val DETAILED_CODE_180 = 180
    const val DETAILED_CODE_190 = 190
    const val DETAILED_CODE_191 = 191
    const val DETAILED_CODE_192 = 192
    const val DETAILED_CODE_193 = 193
    const val DETAILED_CODE_194 = 194
    const val DETAILED_CODE_195 = 195
    const val DETAILED_CODE_199 = 199
    const val DETAILED_CODE_200 = 200
    const val DETAILED_CODE_210 = 210
    const val DETAILED_CODE_240 = 240
    const val DETAILED_CODE_250 = 250
    const val DETAILED_CODE_251 = 251
    const val DETAILED_CODE_280 = 280
    const val DETAILED_CODE_300 = 300
    const val DETAILED_CODE_310 = 310
    const val DETAILED_CODE_320 = 320
    const val DETAILED_CODE_330 = 330
    const val DETAILED_CODE_400 = 400
    const val DETAILED_CODE_410 = 410
    const val DETAILED_CODE_420 = 420
    const val DETAILED_CODE_430 = 430
    const val DETAILED_CODE_950 = 950
    const val DETAILED_CODE_990 = 990
    const val DETAILED_CODE_1000 = 1000
    const val DETAILED_CODE_1001 = 1001
    const val DETAILED_CODE_1002 = 1002
    const val DETAILED_CODE_1003 = 1003
    const val DETAILED_CODE_1004 = 1004
    const val DETAILED_CODE_1005 = 1005
    const val DETAILED_CODE_1006 = 1006
    const val DETAILED_CODE_1007 = 1007
    const val DETAILED_CODE_1008 = 1008
    const val DETAILED_CODE_1009 = 1009
    const val DETAILED_CODE_1010 = 1010
    const val DETAILED_CODE_1013 = 1013
    const val DETAILED_CODE_1016 = 1016
    const val DETAILED_CODE_1017 = 1017
    const val DETAILED_CODE_1020 = 1020
    const val DETAILED_CODE_1021 = 1021
    const val DETAILED_CODE_1022 = 1022
    const val DETAILED_CODE_1023 = 1023
    const val DETAILED_CODE_1024 = 1024
    const val DETAILED_CODE_1025 = 1025
    const val DETAILED_CODE_1030 = 1030
    const val DETAILED_CODE_1035 = 1035
    const val DETAILED_CODE_1040 = 1040
    const val DETAILED_CODE_1041 = 1041
    const val DETAILED_CODE_1042 = 1042
    const val DETAILED_CODE_1043 = 1043
    const val DETAILED_CODE_1044 = 1044
    const val DETAILED_CODE_1045 = 1045
    const val DETAILED_CODE_1046 = 1046
    const val DETAILED_CODE_1047 = 1047
    const val DETAILED_CODE_1050 = 1050
    const val DETAILED_CODE_1060 = 1060
    const val DETAILED_CODE_1061 = 1061
    const val DETAILED_CODE_1062 = 1062
    const val DETAILED_CODE_1063 = 1063
    const val DETAILED_CODE_1070 = 1070
    const val DETAILED_CODE_1071 = 1071
    const val DETAILED_CODE_1080 = 1080
    const val DETAILED_CODE_1081 = 1081
    const val DETAILED_CODE_1090 = 1090
    const val DETAILED_CODE_1100 = 1100
    const val DETAILED_CODE_1110 = 1110
    const val DETAILED_CODE_1120 = 1120
    const val DETAILED_CODE_1130 = 1130
    const val DETAILED_CODE_1150 = 1150
    const val DETAILED_CODE_1151 = 1151
    const val DETAILED_CODE_1160 = 1160
    const val DETAILED_CODE_1200 = 1200
    const val DETAILED_CODE_1210 = 1210
    const val DETAILED_CODE_1215 = 1215
    const val DETAILED_CODE_1220 = 1220
    const val DETAILED_CODE_1230 = 1230
    const val DETAILED_CODE_2000 = 2000
    const val DETAILED_CODE_3000 = 3000
    const val DETAILED_CODE_5000 = 5000
    const val DETAILED_CODE_5001 = 5001
    const val DETAILED_CODE_5010 = 5010
    const val DETAILED_CODE_5011 = 5011
    const val DETAILED_CODE_5020 = 5020
    const val DETAILED_CODE_5030 = 5030
    const val DETAILED_CODE_5040 = 5040
    /**
     * The negative codes come after the positive ones. For top-level code 800, only negative
     * details like these reach the lookup.
     */
    const val DETAILED_CODE_MINUS_1 = -1
    const val DETAILED_CODE_MINUS_2 = -2
    const val DETAILED_CODE_MINUS_3 = -3
    const val DETAILED_CODE_MINUS_5 = -5
    const val DETAILED_CODE_MINUS_10 = -10
    const val DETAILED_CODE_MINUS_11 = -11
    const val DETAILED_CODE_MINUS_12 = -12

    @JvmField
    val failureCodes = ConstantLookup<Int>(
        Int::class.javaObjectType,
        Failures,
        TransactionFailures,
        ConfigFailures,
    )

    /**
     * The only holder given is this object itself, whose Int constants are the DETAILED_CODE
     * values above.
     */
    @JvmField
    val detailCodes = ConstantLookup<Int>(
        Int::class.javaObjectType,
        this,
    )

    /**
     * The result depends on code only when code is 800. For 800, a null detailedCode gives null,
     * and a non-negative one is returned as its decimal string without any lookup: 42 gives "42".
     * A negative one, such as -3, goes to detailCodes.format. For any other code, null included,
     * detailedCode goes to detailCodes.format whatever its sign, so code 5 with detail 10 formats
     * 10 through the lookup. qualify is forwarded unchanged.
     */
    fun describeDetailed(code: Int?, detailedCode: Int?, qualify: Boolean = false): String? {
        return when (code) {
            800 -> when {
                // detailedCode?.toString() gives null when detailedCode is null, so this one
                // branch covers both the null and the non-negative case.
                detailedCode == null || detailedCode >= 0 -> detailedCode?.toString()
                else -> detailCodes.format(detailedCode, qualify)
            }
            else -> detailCodes.format(detailedCode, qualify)
        }
    }

    /**
     * Passes code, null included, and qualify straight to failureCodes; detailCodes is never
     * consulted here.
     */
    fun describe(code: Int?, qualify: Boolean): String? = failureCodes.format(code, qualify)

}
