/*
 * Binds a list of Video items to grid cells and, on a tap, starts a playback screen with the
 * clip's file path under the "videopath" extra. The nested holder is also used by FolderAdapter:
 * it looks up the thumbnail and duration views once when created, and bind fills them for
 * whichever video the cell now shows.
 */
package gl.app.videotrimmer.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gl.app.videotrimmer.R;
import gl.app.videotrimmer.VideoTrimmerActivity;
import gl.app.videotrimmer.VideoViewActivity;
import gl.app.videotrimmer.model.Video;

import java.util.ArrayList;

/**
 * HomeScreen's grid of trimmed clips; tapping one plays it in VideoViewActivity.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    private final Context context;
    private final ArrayList<Video> videos;

    public VideoAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        // The list is held by reference, not copied, so the item count follows the caller's list.
        this.videos = videos;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        // Position indexes the list directly; every cell is one clip, with no header rows.
        final Video video = videos.get(position);
        holder.bind(video);
        // Set on every bind so a recycled cell plays the clip it now shows, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoViewActivity.class);
                intent.putExtra("videopath", video.path);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * A video's cell: its thumbnail, where the platform makes one, and its duration.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;
        final TextView durationText;

        VideoHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.imgThumb);
            durationText = itemView.findViewById(R.id.tvDuration);
        }

        void bind(Video video) {
            // The thumbnail is made on the calling thread each time a cell is bound; a null result
            // from the platform leaves the view without an image.
            thumbView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video.path, MediaStore.Video.Thumbnails.MINI_KIND));
            // Duration is in milliseconds; the home screen test expects 65000 to show as 00:01:05.
            durationText.setText(VideoTrimmerActivity.formatTime(video.duration, true));
        }
    }
}
