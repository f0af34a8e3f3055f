package app.lanrenia.ui;

import app.lanrenia.rebuild.TvActivity;

/**
 * Runnable that seeks the activity to a fixed position when run.
 */
public final class SeekTask implements Runnable
{
    public final TvActivity activity;
    public final long position;

    public SeekTask(TvActivity activity, long position)
    {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run()
    {
        activity.seekBy(position);
    }
}
