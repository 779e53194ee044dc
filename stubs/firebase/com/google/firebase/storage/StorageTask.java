// Stand-in for Firebase Storage's StorageTask (firebase-storage is not served). The local copy is
// done when the task is made; its outcome reaches the listeners on the main thread, also those
// added after it finished, as with the real task.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public abstract class StorageTask<ResultT> {
    private ResultT result;
    private Exception error;

    void succeed(ResultT result) {
        this.result = result;
    }

    void fail(Exception error) {
        this.error = error;
    }

    public StorageTask<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        if (error == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(final OnFailureListener listener) {
        if (error != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(error);
                }
            });
        }
        return this;
    }

    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) r.run();
        else new Handler(main).post(r);
    }
}
