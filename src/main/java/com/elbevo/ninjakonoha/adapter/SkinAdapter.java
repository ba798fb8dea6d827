/*
 * Binds a list of skins to a RecyclerView, loading each thumbnail with Glide and, on tap, pushing
 * the chosen skin into static views and fields held by MainActivity. The full list and the
 * displayed list are static fields shared by every instance; the constructor points both at the
 * same list, and the filter replaces only the displayed one, which getItemCount and
 * onBindViewHolder read. A tap builds an HTML page that draws the skin in CSS, loads it into one
 * web view and a viewer URL into another, then advances a counter in Settings that decides when to
 * hide the list and show the ad layout.
 */
package com.elbevo.ninjakonoha.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevo.ninjakonoha.MainActivity;
import com.elbevo.ninjakonoha.R;
import com.elbevo.ninjakonoha.config.Settings;
import com.elbevo.ninjakonoha.model.Skin;
import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SkinAdapter extends RecyclerView.Adapter {
    /**
     * View type that onCreateViewHolder maps to the skin row layout; any other view type gets the
     * progress layout.
     */
    private final int VIEW_ITEM = 0;
    public Context context;
    /**
     * Displayed list, static and so shared across all adapter instances; publishResults replaces
     * it and every bind and count reads it.
     */
    public static ArrayList<Skin> mFilteredList;
    /**
     * Full source list that performFiltering searches, also static and shared.
     */
    public static ArrayList<Skin> webLists;

    /**
     * Both static lists end up as the same reference, so until a filter runs the displayed list is
     * the full list, and constructing another adapter resets the lists for every instance.
     */
    public SkinAdapter(ArrayList<Skin> webLists, Context context) {
        this.webLists = webLists;
        this.mFilteredList = webLists;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_skin, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void  onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {

            // Position indexes the displayed list, so after a filter it refers to the filtered
            // order, not the full list.
            final Skin skin = mFilteredList.get(position);
            // Thumbnail comes from the skin's view address, while the click handler below uses its
            // install address.
            Glide.with(context).load(skin.getView()).into(((ViewHolder) holder).thumbnail);

            ((ViewHolder) holder).cd_klik.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the chosen skin's name and install address in MainActivity statics
                    // for other code to read after the tap.
                    MainActivity.nameimg = skin.getName();
                    MainActivity.installskin = skin.getInstall();

                    MainActivity.txtskin.setText(skin.getName());

                    // The page draws the model from nested divs and paints every element under
                    // #skin-viewer with the install address, passed through cssString so a quote
                    // or angle bracket in it cannot close the url('...') string or the style
                    // element.
                    String htmlString = "<!doctype html>" +
                            "<html>" +
                            "<head>" +
                            "<meta charset=\"utf-8\">" +
                            "<title>Minecraft 3D and 2D Skin Viewer in pure CSS</title>" +
                            "<meta name=\"author\" content=\"Sample Author\">" +
                            "<meta name=\"viewport\" content=\"width=200, height=150, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>" +
                            "<link rel=\"stylesheet\" href=\"https://skins.example/uploads/demo/skinmincraft/view.css\">" +
                            "<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/highlight.js/9.12.0/styles/default.min.css\">" +
                            "<script src=\"https://cdnjs.cloudflare.com/ajax/libs/highlight.js/9.12.0/highlight.min.js\"></script>" +
                            "<script>hljs.initHighlightingOnLoad();</script>" +
                            "<style>body { max-width: 200px;margin: 0 auto;}</style>" +
                            "</head>" +
                            "<body>" +
                            "<style>#skin-viewer *{ background-image: url('" + cssString(skin.getInstall()) + "'); }</style>" +
                            "<div id=\"skin-viewer\" class=\"mc-skin-viewer-11x spin\">" +
                            "<div class=\"player\">" +
                            "<div class=\"head\" >" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "<div class=\"accessory\">" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "</div>" +
                            "</div>" +
                            "<div class=\"body\">" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "<div class=\"accessory\">" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "</div>" +
                            "</div>" +
                            "<div class=\"left-arm\">" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "<div class=\"accessory\">" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "</div>" +
                            "</div>" +
                            "<div class=\"right-arm\">" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "<div class=\"accessory\">" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "</div>" +
                            "</div>" +
                            "<div class=\"left-leg\">" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "<div class=\"accessory\">" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "</div>" +
                            "</div>" +
                            "<div class=\"right-leg\">" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "<div class=\"accessory\">" +
                            "<div class=\"top\"></div>" +
                            "<div class=\"left\"></div>" +
                            "<div class=\"front\"></div>" +
                            "<div class=\"right\"></div>" +
                            "<div class=\"back\"></div>" +
                            "<div class=\"bottom\"></div>" +
                            "</div>" +
                            "</div>" +
                            "</div>" +
                            "</div>" +
                            "</body>" +
                            "</html>";
                    try {
                        // URLEncoder encodes spaces as '+', which would stay a literal plus in the
                        // loaded data, so they become %20; a real '+' in the HTML was already
                        // turned into %2B, so the replace touches only spaces. UTF-8 support is
                        // required of every Java runtime, so the catch only logs.
                        MainActivity.viewprofil.loadData(URLEncoder.encode(htmlString, "utf-8").replaceAll("\\+", "%20"), "text/html", "utf-8");
                    } catch (UnsupportedEncodingException ex) {
                        Log.e("webview", "", ex);
                    }

                    try {
                        // The install address is encoded as a query value so characters such as
                        // '&' or '?' in it do not split the viewer's query; String.valueOf turns a
                        // null address into the text "null".
                        MainActivity.viewdetail.loadUrl("https://skins.example/skinview/tools/3dskinviewer/index.php?url=" + URLEncoder.encode(String.valueOf(skin.getInstall()), "utf-8"));
                    } catch (UnsupportedEncodingException ex) {
                        Log.e("webview", "", ex);
                    }


                    // COUNTER starts at 0 as an uninitialised static int; with INTERVAL 6, taps
                    // one to six raise it to 6 and the seventh tap hides the list, shows the ad
                    // layout and resets it, so this repeats on every seventh tap.
                    if (Settings.COUNTER >= Settings.INTERVAL) {
                        MainActivity.recyclerView.setVisibility(View.GONE);
                        MainActivity.layadsinter.setVisibility(View.VISIBLE);
                        Settings.COUNTER = 0;
                    } else {
                        ++Settings.COUNTER;
                    }

                }
            });

        }
    }


    /**
     * Escapes a value for use inside a quoted CSS string; a null value becomes "null" before
     * escaping.
     */
    private static String cssString(String value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each unsafe character becomes a CSS hex escape followed by a space that ends the
            // escape, so a quote (0x27) becomes "\27 " and '<' becomes "\3c ", and a following hex
            // digit is not read as part of the code.
            if (c < 0x20 || c == 0x7f || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>') {
                out.append('\\').append(Integer.toHexString(c)).append(' ');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public int getItemCount() {
        // A null displayed list counts as empty rather than throwing.
        return mFilteredList == null ? 0 : mFilteredList.size();
    }

    /**
     * Each call builds a new Filter; its two callbacks share state only through the static lists.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Both the skin name and the query are lower-cased, so case does not matter.
                String charString = charSequence.toString().toLowerCase();
                // Runs on a worker thread: the result goes to publishResults, and only the main
                // thread sets mFilteredList.
                ArrayList<Skin> result;
                // An empty query restores the full list itself, not a copy, so the displayed and
                // full lists become the same reference again.
                if (charString.isEmpty()) {

                    result = webLists;
                } else {
                    ArrayList<Skin> filteredList = new ArrayList<>();
                    for (Skin skin : webLists) {
                        // Substring match, so a query such as "nar" keeps any skin whose
                        // lowercased name contains it anywhere; order follows the full list.
                        if (skin.getName().toLowerCase().contains(charString)) {
                            filteredList.add(skin);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores an ArrayList of skins in
                // values; notifyDataSetChanged then rebinds every row against the new list.
                mFilteredList = (ArrayList<Skin>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up the thumbnail and the clickable card once per inflated row so binding does not
     * search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cd_klik;
        public ImageView thumbnail;
        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            cd_klik = itemView.findViewById(R.id.cd_klik);
        }
    }


    /**
     * Holder for the progress layout; onBindViewHolder binds only skin rows, so this row is shown
     * as inflated.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressViewHolder(View v) {
            super(v);
            ProgressBar progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
