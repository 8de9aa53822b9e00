// Stand-in for Huawei's task library (com.huawei.hmf:tasks, not served by Maven Central): told when
// a task ends.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
