/*
 * Stand-in for the DirectoryChooserActivity of the dirchooser library. Its served versions need an
 * EXTRA_CONFIG parcel and AppCompat v7; the app calls the older form, which this small folder
 * browser keeps: the extra "initial_directory" in, result code 1 with the extra "selected_dir" out.
 * It lists the sub-folders of the folder shown, enters one on a tap, goes up with Up, returns the
 * folder shown with Choose, and back cancels.
 */
package net.rdrei.android.dirchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

public class DirectoryChooserActivity extends Activity {

    public static final String EXTRA_INITIAL_DIRECTORY = "initial_directory";
    public static final String RESULT_SELECTED_DIR = "selected_dir";
    public static final int RESULT_CODE_DIR_SELECTED = 1;

    private File directory;
    private TextView path;
    private ArrayAdapter<String> subdirectories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        path = new TextView(this);
        root.addView(path);
        root.addView(button("Up", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (directory.getParentFile() != null) {
                    show(directory.getParentFile());
                }
            }
        }));
        root.addView(button("Choose", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE_DIR_SELECTED,
                        new Intent().putExtra(RESULT_SELECTED_DIR, directory.getAbsolutePath()));
                finish();
            }
        }));
        subdirectories = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(subdirectories);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                show(new File(directory, subdirectories.getItem(position)));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // A folder that does not exist yet opens at its nearest existing parent.
        File initial = new File(getIntent().getStringExtra(EXTRA_INITIAL_DIRECTORY)).getAbsoluteFile();
        while (!initial.isDirectory() && initial.getParentFile() != null) {
            initial = initial.getParentFile();
        }
        show(initial);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void show(File folder) {
        directory = folder;
        path.setText(folder.getAbsolutePath());
        subdirectories.clear();
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    subdirectories.add(child.getName());
                }
            }
        }
    }
}
