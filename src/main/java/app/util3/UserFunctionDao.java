package app.util3;

import app.calendar.model.Formula;

import java.util.List;

/**
 * The user-function table's DAO; UserFunctionDaoImpl also finds a function by name.
 */
public interface UserFunctionDao {
    List<Formula> queryAll();

    void deleteItem(Formula formula);
}
