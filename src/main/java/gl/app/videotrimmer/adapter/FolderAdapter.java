/*
 * Flattens a list of albums into one list of rows for a grid. The constructor walks each album and
 * appends the album itself, then each of its videos, while a parallel list records the owning
 * album of every row at the same index. getItemViewType tells headers from videos by the row's
 * class, and setSpanSizeLookup uses that to stretch headers over the full width. onBindViewHolder
 * reads both lists by position to fill a header's folder name or a video cell. A video tap starts
 * the trimmer with the clip's path and album id, then finishes the host, so the context must be an
 * Activity.
 */
package gl.app.videotrimmer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gl.app.videotrimmer.R;
import gl.app.videotrimmer.VideoTrimmerActivity;
import gl.app.videotrimmer.model.Album;
import gl.app.videotrimmer.model.Video;

import java.util.ArrayList;

/**
 * SelectVideoActivity's grid: each album is a header spanning the row, followed by its videos;
 * tapping a video opens it in VideoTrimmerActivity.
 */
public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_VIDEO = 1;
    /**
     * Used both to inflate cells and to start the trimmer, and cast to Activity when a video is
     * tapped.
     */
    private final Context context;
    /**
     * The rows in order, an Album for a header or a Video, and the album that each row belongs to.
     */
    private final ArrayList<Object> rows = new ArrayList<>();
    /**
     * Always the same length as rows, since the constructor adds to both together; a header's
     * entry is its own album.
     */
    private final ArrayList<Album> rowAlbums = new ArrayList<>();

    public FolderAdapter(Context context, ArrayList<Album> albums) {
        this.context = context;
        // Example: album A with two videos and B with one give rows A, a1, a2, B, b1 and rowAlbums
        // A, A, A, B, B; an album with no videos still gets its header row.
        for (Album album : albums) {
            rows.add(album);
            rowAlbums.add(album);
            for (Video video : album.videos) {
                rows.add(video);
                rowAlbums.add(album);
            }
        }
    }

    /**
     * Makes headers take all of the manager's columns and videos one.
     */
    public void setSpanSizeLookup(final GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3, position 0 of that example takes all 3 columns and
                // positions 1 and 2 take one each.
                return getItemViewType(position) == TYPE_HEADER ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A class check rather than a stored type, so any row holding an Album is a header.
        return rows.get(position) instanceof Album ? TYPE_HEADER : TYPE_VIDEO;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            // Headers keep no fields, so an empty anonymous holder is enough; the name view is
            // looked up again on each bind.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_header, parent, false)) {
            };
        }
        // Reuses the home grid's holder and cell layout, so both grids show the thumbnail and
        // duration the same way.
        return new VideoAdapter.VideoHolder(inflater.inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read for both kinds of row: a header's own album supplies its name, a video's owning
        // album supplies the id passed on.
        final Album album = rowAlbums.get(position);
        // Dispatches on the holder's class, which matches getItemViewType for the same position.
        if (holder instanceof VideoAdapter.VideoHolder) {
            final Video video = (Video) rows.get(position);
            ((VideoAdapter.VideoHolder) holder).bind(video);
            // A new listener on each bind replaces the one left from the row this recycled holder
            // showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoTrimmerActivity.class);
                    intent.putExtra("inputFileName", video.path);
                    // The album id travels as a String, not as an int.
                    intent.putExtra("albumId", String.valueOf(album.id));
                    context.startActivity(intent);
                    // VideoTrimmerActivity's back starts the folder browser anew.
                    ((Activity) context).finish();
                }
            });
        } else {
            ((TextView) holder.itemView.findViewById(R.id.tvFolderName)).setText(album.name);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
