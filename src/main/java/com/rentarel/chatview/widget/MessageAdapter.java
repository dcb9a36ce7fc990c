/*
 * Backs the chat list with an in-memory list of Gson message objects kept in arrival order.
 * addMessage appends and tells the list to redraw, and getView fills a recycled or newly inflated
 * chat_message row from the message at that position. Layout, view ids and the placeholder are
 * looked up at run time through TiRHelper, and the "joined" word comes from the Properties passed
 * in.
 */
package com.rentarel.chatview.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentarel.chatview.util.CircleTransformation;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.appcelerator.titanium.util.TiRHelper;

/**
 * Rows of the chat list: a comment shows its picture, username and text; a join shows the
 * username and the localized "joined".
 */
public class MessageAdapter extends BaseAdapter {
    private final Context context;
    private final Properties localization;
    private final List<JsonObject> messages = new ArrayList<>();

    public MessageAdapter(Context context, Properties localization) {
        this.context = context;
        this.localization = localization;
    }

    /**
     * Nothing is deduplicated, so the same message added twice shows as two rows.
     */
    public void addMessage(JsonObject message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public JsonObject getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which holds because messages are only appended, never
        // removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        try {
            // A recycled row is reused as it is, and each branch below sets every visibility
            // again, so a row that showed a join can later show a comment.
            if (row == null) {
                row = LayoutInflater.from(context).inflate(TiRHelper.getApplicationResource("layout.chat_message"), parent, false);
            }
            ImageView pictureView = (ImageView) row.findViewById(TiRHelper.getApplicationResource("id.messagePicture"));
            TextView usernameView = (TextView) row.findViewById(TiRHelper.getApplicationResource("id.messageUsername"));
            TextView textView = (TextView) row.findViewById(TiRHelper.getApplicationResource("id.messageText"));

            JsonObject message = messages.get(position);
            String username = message.get("username").getAsString();

            // Any type other than "join" is drawn as a comment and reads the picture and text
            // fields.
            if ("join".equals(message.get("type").getAsString())) {
                pictureView.setVisibility(View.GONE);
                // With username Cy and a "joined" property of "joined", the row reads "Cy joined".
                usernameView.setText(String.format("%s %s", username, localization.getProperty("joined")));
                textView.setVisibility(View.GONE);
            } else {
                pictureView.setVisibility(View.VISIBLE);
                Picasso.with(context).load(message.get("picture").getAsString())
                        .placeholder(TiRHelper.getApplicationResource("drawable.photo"))
                        .transform(new CircleTransformation()).into(pictureView);
                usernameView.setText(username);
                textView.setText(message.get("text").getAsString());
                textView.setVisibility(View.VISIBLE);
            }
        } catch (TiRHelper.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        return row;
    }
}
