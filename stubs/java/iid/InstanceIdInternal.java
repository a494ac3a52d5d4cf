// Stand-in for Firebase's internal instance-ID provider, which can hand out the token result.
package iid;

import tasks.FutureResult;

public interface InstanceIdInternal {
    FutureResult<String> getTokenResult();
}
