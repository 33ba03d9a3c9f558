/*
 * Defines a fixed table of message ids, all in module 10. The companion exposes the table both as
 * named accessors and, through MessageIdSet, as an iterable set. Callers reach it through the
 * interface name or through STANDARD, which returns the same companion object.
 */
package io.renbeza.client.meta.keys

import io.renbeza.client.meta.message.ModuleId

interface MessageIdRegistry {

    companion object StandardMessageIds : MessageIdSet {

        /**
         * Kotlin runs this block before the property initializers below, so every id field and
         * ALL_IDS are still unset at this point.
         */
        init {
            MessageIdCodec.configureModule(this, 15)
        }

        private const val SIZE = 10

        override val allIds: Set<ModuleId>
            get() = ALL_IDS

        override val size: Int
            get() = SIZE

        /**
         * The four level ids keep every other value of their LevelSet entry and only take module
         * 10.
         */
        val firstRange = LevelSet.topLevel.copy(module = 10)
        val secondRange = LevelSet.defaultLevel.copy(module = 10)
        val thirdRange = LevelSet.minLevel.copy(module = 10)
        val fourthRange = LevelSet.maxLevel.copy(module = 10)

        val message500 = ModuleId(500, 10)
        val message1000 = ModuleId(1000, 10)
        val message2000 = ModuleId(2000, 10)
        val message2100 = ModuleId(2100, 10)
        val message3000 = ModuleId(3000, 10)
        val message4000 = ModuleId(4000, 10)
        val message8000 = ModuleId(8000, 10)
        val message10000 = ModuleId(10000, 10)
        val message10010 = ModuleId(10010, 10)
        val message10100 = ModuleId(10100, 10)
        val message10200 = ModuleId(10200, 10)

        /** This table, under the name its callers use. */
        val STANDARD: StandardMessageIds get() = this

        // The message of each transaction action, and the two callback messages of a card
        // transaction, as the transaction manager dispatches them.
        @JvmStatic fun loyaltyToken() = message500
        @JvmStatic fun paymentTransaction() = message1000
        @JvmStatic fun refundTransaction() = message2000
        @JvmStatic fun cardInfo() = message2100
        @JvmStatic fun loyaltyTransaction() = message3000
        @JvmStatic fun processPendingTransaction() = message4000
        @JvmStatic fun cancelTransaction() = message8000
        @JvmStatic fun getTransaction() = message10000
        @JvmStatic fun getTransactions() = message10010
        @JvmStatic fun getReceipt() = message10100
        @JvmStatic fun getBatches() = message10200


        /**
         * Declared after the fields it lists, so those fields are set first. Moved above them, the
         * set would be built from unset fields. Being a set, it counts any two equal ids once.
         */
        private val ALL_IDS = setOf(
                message1000,
                message2000,
                message2100,
                message3000,
                message4000,
                message8000,
                message500,
                message10000,
                message10010,
                message10100,
                message10200,
                firstRange,
                secondRange,
                thirdRange,
                fourthRange,
        )

    }

}
