/*
 * Shows every frame's thumbnail in a grid sized to the screen and returns the tapped frame's
 * number to the caller. onCreate first computes the column count and item width into static
 * MyConstants fields, then hands them to the GridView before its adapter draws anything, so any
 * other code reading those fields sees the values from the latest picker launch. Adapter positions
 * run from 0 to locations.length - 1 and are the frame numbers themselves, so the item id, the
 * thumbnail and the result all use the same index.
 */
package com.mellavio.familyphotoframes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellavio.familyphotoframes.MyApplication;
import com.mellavio.familyphotoframes.MyConstants;
import com.mellavio.familyphotoframes.R;

/**
 * Grid of every frame's thumbnail. Tapping frame n returns n under FRAME_NUMBER_KEY; back leaves
 * the result cancelled.
 */
public class FramesPickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames_picker);

        // About one column per 100dp of screen width, three at the least.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Worked example: 1080 px wide at density 2.75 gives 1080 / 275 = 3.9, cut to 3 columns of
        // 360 px; 1440 px at density 2 gives 7 columns of 205 px, the remainder of the integer
        // division left unused.
        MyConstants.FRAME_GRID_COLUMNS = Math.max(3, (int) (displayMetrics.widthPixels / (100 * displayMetrics.density)));
        MyConstants.FRAMES_GRID_ITEM_WIDTH = displayMetrics.widthPixels / MyConstants.FRAME_GRID_COLUMNS;

        GridView framesGridView = findViewById(R.id.framesGridView);
        framesGridView.setNumColumns(MyConstants.FRAME_GRID_COLUMNS);
        framesGridView.setColumnWidth(MyConstants.FRAMES_GRID_ITEM_WIDTH);
        framesGridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return MyConstants.locations.length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused and only its image changes; a new one is inflated with
                // the parent for its layout params but not attached, since the GridView attaches
                // it.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = (ImageView) getLayoutInflater().inflate(R.layout.grid_item_frame, parent, false);
                }
                imageView.setImageResource(MyApplication.getInstance().frameThumbResourceID(position));
                return imageView;
            }
        });
        framesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(MyConstants.FRAME_NUMBER_KEY, position));
                finish();
            }
        });
    }
}
