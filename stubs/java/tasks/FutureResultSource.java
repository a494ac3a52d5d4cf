// Stand-in for Play services' task source: the side that completes a FutureResult.
package tasks;

public class FutureResultSource<T> {
    public final FutureResult<T> result = new FutureResult<>();

    public void setResult(T value) {
        result.complete(value, null);
    }

    public void setError(Exception error) {
        result.complete(null, error);
    }
}
