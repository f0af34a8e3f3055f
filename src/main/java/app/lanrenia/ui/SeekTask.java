package app.lanrenia.ui;

import app.lanrenia.rebuild.TvActivity;

/**
 * Runnable that seeks the activity by a fixed offset when run.
 */
public final class SeekTask implements Runnable
{
    public final TvActivity activity;
    public final long offsetMs;

    public SeekTask(TvActivity activity, long offsetMs)
    {
        this.activity = activity;
        this.offsetMs = offsetMs;
    }

    @Override
    public final void run()
    {
        activity.seekBy(offsetMs);
    }
}
