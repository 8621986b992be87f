/*
 * Loads further pages of HAL content as a RecyclerView scrolls. Each scroll event checks how close
 * the list is to its end. Once it is within the threshold and the current task has finished, the
 * listener builds a new RRAsyncHALContentTask from the current one and starts it. The listener
 * then keeps the new task, so later events test that task's status and loaded representation.
 */
package fi.lanrovia.hbx.api.hal.ui;

import android.os.AsyncTask;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter;
import fi.lanrovia.naszawizja.R;

import java.util.Objects;

public class EndlessScrollListener<T extends ReadableRepresentationAdapter> extends RecyclerView.OnScrollListener{

        public int visibleThreshold = 10; // The minimum amount of items to have below your current scroll position before loading more.
        public boolean loading = false;
        public RRAsyncHALContentTask<T> task;

        public EndlessScrollListener(RRAsyncHALContentTask<T> task, int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
            this.task = task;
        }

        public EndlessScrollListener(RRAsyncHALContentTask<T> task) {
            this.task = task;
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            final int visibleItemCount = view.getChildCount();
            final int totalItemCount = view.getLayoutManager().getItemCount();
            int firstVisibleItem = 0;

            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();

            // GridLayoutManager extends LinearLayoutManager, so it passes this check; any other
            // manager fails fast with an exception.
            if (layoutManager instanceof LinearLayoutManager) {
                firstVisibleItem = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
            }
            else {
                throw new IllegalStateException("Layout manager not supported" + layoutManager.getClass());
            }

            // Example: 50 items, 8 attached children, first visible position 32, threshold 10: 50
            // - 8 = 42 <= 32 + 10 = 42, so loading starts; at position 31 it does not.
            if(!loading && task.getStatus() == AsyncTask.Status.FINISHED && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {

                    try {
                        loading = true;

                        ReadableRepresentation next = task.getTaskRR();
                        //Load more RRs when hal:next link is defined
                        if(next != null && next.getLinkByRel(task.getContext().getString(R.string.hal_next)) != null) {
                            Objects.toString(next.getLinkByRel(task.getContext().getString(R.string.hal_next)));
                            // The new task is built from the finished one and receives the
                            // next-link relation name as its argument.
                            RRAsyncHALContentTask<T> nextTask = new RRAsyncHALContentTask<>(task);

                            nextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nextTask.getContext().getString(R.string.hal_next));

                            // After this swap, the FINISHED check above waits on the request just
                            // started, which blocks another load until that request completes.
                            task = nextTask; //replace task with just executed
                        }
                    } finally {
                        loading = false;
                    }
            }
        }
    }
