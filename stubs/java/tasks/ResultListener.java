// Stand-in for Play services' task completion listener.
package tasks;

public interface ResultListener<T> {
    void onComplete(FutureResult<T> task);
}
