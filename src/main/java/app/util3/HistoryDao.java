package app.util3;

import app.calendar.model.TextMessage;

import java.util.List;

/**
 * The history DAO's delete and full read; HistoryDaoImpl's other operations are reached through
 * the concrete class.
 */
public interface HistoryDao {
    void delete(TextMessage item);

    List<TextMessage> getAllHistory();
}
