/*
 * One node of a transaction tree, holding a host identifier, a type and a status. It has a list of
 * transaction types and a list of child nodes, so a root can be walked recursively through
 * derivedTransactions.
 */
package pl.dortanex.mpos.tms.api;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@SuppressWarnings({"squid:S1948", "unused"})
@AllArgsConstructor
@Getter
@Setter
public class POSTransactionNode implements Serializable {

    private static final long serialVersionUID = 7316548739528786082L;

    private String hostTransactionId;
    private TransactionType type;
    private POSTransactionStatus status;
    private List<TransactionType> possibleDerivedTransactions = Lists.newLinkedList();
    private List<POSTransactionNode> derivedTransactions = Lists.newLinkedList();

}
