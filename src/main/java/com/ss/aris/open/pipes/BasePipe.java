/*
 * Base class for console commands. attach must run before startExecution, because it supplies the
 * context, the configurations and the console that each run casts to OutputCallback.
 * onParamsNotEmpty falls back to onParamsEmpty unless a subclass overrides it, so a pipe can treat
 * both cases alike.
 */
package com.ss.aris.open.pipes;

import android.content.Context;
import com.ss.aris.open.pipes.entity.Pipe;
import indi.shinado.piping.config.InternalConfigs;

/**
 * A command of the console. It runs a {@link Pipe}: with an empty executable through
 * onParamsEmpty, otherwise through onParamsNotEmpty. The console receives its output.
 */
public abstract class BasePipe {

    public interface OutputCallback {
        void onOutput(String text);
    }

    protected Context context;
    protected Object console;
    protected InternalConfigs configurations;
    private final int id;
    /**
     * Created with this pipe as its base and an empty executable text. PipeManager.run copies it
     * for each run.
     */
    private final Pipe defaultPipe = new Pipe(this);

    public BasePipe(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Pipe getDefaultPipe() {
        return defaultPipe;
    }

    public abstract String getDisplayName();

    public int resolveDefaultIcon(Pipe pipe) {
        return 0;
    }

    public void attach(Context context, Object console) {
        this.context = context;
        this.console = console;
        this.configurations = new InternalConfigs(context);
    }

    public void startExecution(Pipe rs) {
        // A console that does not implement OutputCallback makes this cast throw
        // ClassCastException.
        OutputCallback output = (OutputCallback) console;
        if (rs.getExecutableText().isEmpty()) onParamsEmpty(rs, output);
        else onParamsNotEmpty(rs, output);
    }

    protected abstract void onParamsEmpty(Pipe rs, OutputCallback callback);

    protected void onParamsNotEmpty(Pipe rs, OutputCallback callback) {
        onParamsEmpty(rs, callback);
    }
}
