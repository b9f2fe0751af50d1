package app.util3;

/**
 * Declares no methods, so HistoryDaoImpl's operations are reachable only through the concrete
 * class.
 */
public interface HistoryDao {
}
