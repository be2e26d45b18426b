/*
 * Binds each download mission to a row. Binding starts the mission in RxDownload and subscribes to
 * its status stream on the main thread, which updates the bar and the label. The subscription
 * lives in the holder and is disposed on rebind and on recycle, so a row only reports the mission
 * it currently shows.
 */
package com.talmevia.sc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmevia.sc.R;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.model.BookMission;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import zlc.season.rxdownload3.RxDownload;
import zlc.season.rxdownload3.core.Failed;
import zlc.season.rxdownload3.core.Succeed;

/**
 * The downloads above the shelf. Each row starts its mission and shows its progress; a finished
 * download is posted as DOWNLOAD_SUCCESS, which puts the book on the shelf.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.Holder> {
    private Context mContext;
    private List<BookMission> mMissions;

    public DownloadAdapter(Context context, List<BookMission> missions) {
        mContext = context;
        mMissions = missions;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BookMission mission = mMissions.get(position);
        holder.tvName.setText(mission.getBookName());
        // A reused holder still observes its previous mission; disposing first keeps old statuses
        // out of this row.
        if (holder.disposable != null) {
            holder.disposable.dispose();
        }
        // The start call is fire-and-forget; progress is read from the separate create stream
        // below.
        RxDownload.INSTANCE.start(mission).subscribe();
        holder.disposable = RxDownload.INSTANCE.create(mission)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    // Each status sets the bar; Succeed and Failed replace the percentage text
                    // with a final word.
                    holder.pbProgress.setProgress(status.percent());
                    if (status instanceof Succeed) {
                        holder.tvStatus.setText("下载完成");
                        // Posted from inside the subscription, so it goes out for each Succeed
                        // status this row receives.
                        EventBus.getDefault().post(new PostEvent(PostEvent.Type.DOWNLOAD_SUCCESS, mission));
                    } else if (status instanceof Failed) {
                        holder.tvStatus.setText("下载失败");
                    } else {
                        holder.tvStatus.setText(status.percent() + "%");
                    }
                });
    }

    @Override
    public void onViewRecycled(Holder holder) {
        // Stops updates to a holder that is going back to the pool.
        if (holder.disposable != null) {
            holder.disposable.dispose();
        }
    }

    @Override
    public int getItemCount() {
        return mMissions.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvName, tvStatus;
        ProgressBar pbProgress;
        Disposable disposable;

        Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_download_name);
            tvStatus = itemView.findViewById(R.id.tv_download_status);
            pbProgress = itemView.findViewById(R.id.pb_download);
        }
    }
}
