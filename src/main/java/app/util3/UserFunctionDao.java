package app.util3;

/**
 * Marker interface; callers cast to UserFunctionDaoImpl to reach its queries.
 */
public interface UserFunctionDao {
}
