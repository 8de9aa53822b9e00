// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// binds use cases to a camera for as long as a lifecycle lives; one provider per process.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.DoneFuture;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private static ProcessCameraProvider instance;
    private final Context context;
    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider(Context context) {
        this.context = context;
    }

    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(
            Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider(context.getApplicationContext());
        }
        return DoneFuture.of(instance);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector,
            final UseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to create use case mediator with destroyed"
                    + " lifecycle.");
        }
        Camera camera = new Camera(context, selector);
        for (UseCase useCase : useCases) {
            if (useCase != null) {
                attach(useCase, camera);
                bound.add(useCase);
            }
        }
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unbind(useCases);
                }
            }
        });
        return camera;
    }

    public void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase != null && bound.remove(useCase)) {
                attach(useCase, null);
            }
        }
    }

    public void unbindAll() {
        unbind(bound.toArray(new UseCase[0]));
    }

    private static void attach(UseCase useCase, Camera camera) {
        useCase.attach(camera);
    }
}
