// Stand-in for the label printer SDK's native engine (its JNI library is not available): it
// answers the driver's JSON requests. It knows the printer models by name, and no model's
// print-speed or auto-power-off setting, so creating one of those settings answers Unsupported
// and logs why. It cannot read the printers' PD3 files: analysing one answers FileNotFound or
// FileFormatIncorrectly. Its progress registry is real: tasks get ids, totals and progress, and
// their callbacks hear each update.
package com.obvovan.ptouch.sdk;

import com.obvovan.sdk.lmprinter.Log;
import com.obvovan.sdk.lmprinter.PrinterModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JNIWrapper {
    private JNIWrapper() {
    }

    /** The engine's number for a model name: 1 and up for the known models, 0 for others. */
    public static int getIDFromPrinterInfoModel(String modelName) {
        for (PrinterModel model : PrinterModel.values()) {
            if (model.getModelName().equals(modelName)) {
                return model.ordinal() + 1;
            }
        }
        return 0;
    }

    public static String createPrintSpeedJNI(String request) throws JSONException {
        return unsupported(request, "print speed");
    }

    public static String createAutoPowerOffTimeJNI(String request) throws JSONException {
        return unsupported(request, "auto power off time");
    }

    private static String unsupported(String request, String setting) throws JSONException {
        int model = new JSONObject(request).optInt("model", 0);
        String reason = model == 0 ? "Unknown printer model"
                : "The " + setting + " setting is not available for this printer model";
        Logging.send(Log.Level.Error, 1, reason, setting);
        return new JSONObject().put("errorCode", "Unsupported").toString();
    }

    public static String FileAnalyzerAnalyzePD3JNI(String filePath) throws JSONException {
        boolean exists = filePath != null && new File(filePath).isFile();
        String code = exists ? "FileFormatIncorrectly" : "FileNotFound";
        String reason = exists ? "The file cannot be read as a PD3 file" : "No such file: " + filePath;
        Logging.send(Log.Level.Error, 1, reason, "analyzePD3");
        return new JSONObject().put("error", new JSONObject().put("code", code)).toString();
    }

    private static final class Progress {
        final String name;
        int total;
        final List<ProgressTask.Callback> callbacks = new ArrayList<>();

        Progress(String name) {
            this.name = name;
        }
    }

    private static final Map<Integer, Progress> tasks = new HashMap<>();
    private static int nextTaskId = 1;

    public static synchronized int ProgressRegisterTaskJNI(String name) {
        int id = nextTaskId++;
        tasks.put(id, new Progress(name));
        return id;
    }

    public static synchronized int ProgressRemoveTaskJNI(int taskId) {
        return tasks.remove(taskId) == null ? ProgressTask.ErrorCode.TaskNotFound.getId()
                : ProgressTask.ErrorCode.Success.getId();
    }

    public static synchronized int ProgressAddCallBackJNI(int taskId, ProgressTask.Callback callback) {
        Progress task = tasks.get(taskId);
        if (task == null) {
            return ProgressTask.ErrorCode.TaskNotFound.getId();
        }
        if (callback == null) {
            return ProgressTask.ErrorCode.InvalidArgument.getId();
        }
        task.callbacks.add(callback);
        return ProgressTask.ErrorCode.Success.getId();
    }

    /** The task's total, or TaskNotFound (negative) for an unknown task. */
    public static synchronized int ProgressGetTotalJNI(int taskId) {
        Progress task = tasks.get(taskId);
        return task == null ? ProgressTask.ErrorCode.TaskNotFound.getId() : task.total;
    }

    public static synchronized int ProgressSetTotalJNI(int taskId, int total) {
        Progress task = tasks.get(taskId);
        if (task == null) {
            return ProgressTask.ErrorCode.TaskNotFound.getId();
        }
        task.total = total;
        return ProgressTask.ErrorCode.Success.getId();
    }

    public static int ProgressUpdateProgressJNI(int taskId, int progress) {
        Progress task;
        List<ProgressTask.Callback> callbacks;
        synchronized (JNIWrapper.class) {
            task = tasks.get(taskId);
            if (task == null) {
                return ProgressTask.ErrorCode.TaskNotFound.getId();
            }
            if (progress < 0 || (task.total > 0 && progress > task.total)) {
                return ProgressTask.ErrorCode.InvalidArgument.getId();
            }
            callbacks = new ArrayList<>(task.callbacks);
        }
        for (ProgressTask.Callback callback : callbacks) {
            callback.onProgress(task.name, progress);
        }
        return ProgressTask.ErrorCode.Success.getId();
    }
}
