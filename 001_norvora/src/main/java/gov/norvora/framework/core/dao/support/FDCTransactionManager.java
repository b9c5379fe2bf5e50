package gov.norvora.framework.core.dao.support;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * A Spring transaction on one data source, begun when it is created. Statements that take their
 * connection from that data source through Spring join it.
 */
public class FDCTransactionManager {

	private final DataSourceTransactionManager transactionManager;

	private final TransactionStatus transaction;

	private FDCTransactionManager(DataSource dataSource, int propagation) {
		this.transactionManager = new DataSourceTransactionManager(dataSource);
		// Creating the object begins the transaction. Spring binds it to the creating thread, so
		// commit or rollback must run on that thread.
		this.transaction = transactionManager.getTransaction(new DefaultTransactionDefinition(propagation));
	}

	/**
	 * @param propagation one of the BaseDao.PROPAGATION_* values, which are Spring's
	 */
	public static FDCTransactionManager createTransactionManager(DataSource dataSource, int propagation) {
		return new FDCTransactionManager(dataSource, propagation);
	}

	public TransactionStatus getTransaction() {
		return transaction;
	}

	public void commit() {
		// Ends the transaction; a second commit or rollback fails in Spring because the
		// transaction is already completed.
		transactionManager.commit(transaction);
	}

	public void rollback() {
		transactionManager.rollback(transaction);
	}
}
