/*
 * Shows the saved action-bar icons in a drag-sortable list and lets the user reorder them and edit
 * each one's title, target folder and drawable. Adding and deleting only show a pro-only message.
 * The adapter keeps the list PreferencesHelper returned and edits it in place, and each change
 * writes that whole list back with setActionBarIcons. A dialog stores its icon view and folder
 * field in fields, then starts IconChooserActivity or DirectoryChooserActivity for a result.
 * onActivityResult writes the returned name or path into the fields of whichever dialog was built
 * last.
 */
package com.fenrovan.free.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenrovan.free.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Collections;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

public class ConfigureIconsActivity extends SherlockListActivity {

    /**
     * The two request codes let onActivityResult tell the folder chooser's result from the icon
     * chooser's.
     */
    private static final int REQUEST_DIRECTORY = 0;
    private static final int REQUEST_ICON = 1;

    /**
     * Reassigned by each add or edit dialog as it is built. Its tag holds the drawable name that
     * the dialog saves, and onActivityResult updates both the image and the tag.
     */
    private ImageView mDialogIcon;
    /**
     * Prefilled by the dialog and overwritten by the folder chooser's result.
     */
    private EditText mDialogTargetDirectory;
    private IconsAdapter mIconsAdapter;

    private PreferencesHelper preferencesHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.configure_icons);
        // Must exist before setupListView, which loads the icons through it.
        preferencesHelper = new PreferencesHelper(this);
        setupListView();
        Toast.makeText(this, R.string.configure_icons_toast, Toast.LENGTH_SHORT).show();
    }

    private void setupListView() {
        mIconsAdapter = new IconsAdapter(this, preferencesHelper.getActionBarIcons());
        setListAdapter(mIconsAdapter);
        ((DragSortListView) getListView()).setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Reorders first, then saves the adapter's list, so the stored order matches the
                // list after every drop.
                mIconsAdapter.moveIcon(from, to);
                preferencesHelper.setActionBarIcons(mIconsAdapter.getIcons());
            }
        });
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // This menu button does not add icons; it only shows the pro-only message.
            case R.id.add_icon_button:
                showToast(R.string.feature_available_only_in_pro);
                break;
            default:
                processed = false;
        }
        return processed;
    }

    /**
     * formatArgs fill placeholders in the string; with none, the plain string is shown.
     */
    private void showToast(int messageResId, Object... formatArgs) {
        Toast.makeText(this, getString(messageResId, formatArgs), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.configure_icons_menu, menu);
        return true;
    }

    /**
     * Builds the same dialog layout that editing uses, but with defaults: an empty title, the
     * flat_camera image and the external pictures folder. The dialog saves the image's tag, not
     * the image itself, as the drawable name. The method always returns true.
     */
    public boolean showAddIconDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.add_icon_dialog, null);
        final EditText title = (EditText) dialogView.findViewById(R.id.title);
        mDialogIcon = (ImageView) dialogView.findViewById(R.id.icon);
        mDialogTargetDirectory = (EditText) dialogView.findViewById(R.id.target_directory);
        mDialogIcon.setImageResource(R.drawable.flat_camera);
        // The tag mirrors the default image, so an icon added without picking a drawable still
        // saves the name flat_camera.
        mDialogIcon.setTag("flat_camera");
        mDialogIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooserIntent = new Intent(ConfigureIconsActivity.this, IconChooserActivity.class);
                startActivityForResult(chooserIntent, REQUEST_ICON);
            }
        });
        // Computed once when the dialog is built; it prefills the field and also serves as the
        // fallback when the field is blank on confirm.
        final String picturesDirectoryPath = PreferencesHelper.getExternalPicturesDir().getAbsolutePath();
        mDialogTargetDirectory.setText(picturesDirectoryPath);
        Button browseBtn = (Button) dialogView.findViewById(R.id.browse_btn);
        browseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooserIntent = new Intent(ConfigureIconsActivity.this, DirectoryChooserActivity.class);
                // Passes the current text so the chooser opens at the folder already typed.
                chooserIntent.putExtra("initial_directory", mDialogTargetDirectory.getText().toString());
                startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
            }
        });
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_icon_btn)
                .setView(dialogView)
                .setPositiveButton("Add icon", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A path of only spaces counts as empty and gets the pictures folder.
                        String destination = (mDialogTargetDirectory.getText().toString().trim().isEmpty() ?
                                picturesDirectoryPath : mDialogTargetDirectory.getText().toString());
                        // A title is replaced only when it is empty, not when it is blank: ""
                        // becomes default_icon_title, but " " is kept. The destination is trimmed,
                        // so "  /sdcard/X  " is stored as "/sdcard/X".
                        PreferencesActionBarIcon icon = new PreferencesActionBarIcon(
                                title.getText().toString().isEmpty() ? getString(R.string.default_icon_title) : title.getText().toString(),
                                destination.trim(),
                                mDialogIcon.getTag().toString().isEmpty() ? getString(R.string.default_icon_res_name) : mDialogIcon.getTag().toString()
                        );
                        // Appends to the adapter's list, which redraws, then saves the whole list.
                        mIconsAdapter.add(icon);
                        preferencesHelper.setActionBarIcons(mIconsAdapter.getIcons());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both choosers return here. requestCode decides which dialog field is updated. In an
        // activity re-created since, no dialog is open and the fields are null: the result is
        // dropped.
        switch (requestCode) {
            case REQUEST_DIRECTORY:
                // Only RESULT_CODE_DIR_SELECTED is accepted. Any other code, including a cancel,
                // leaves the field unchanged.
                if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED
                        && mDialogTargetDirectory != null) {
                    mDialogTargetDirectory.setText(data.getStringExtra("selected_dir"));
                }
                break;
            case REQUEST_ICON:
                // The tag is updated along with the image, so a later Save stores the newly chosen
                // name.
                if (resultCode == IconChooserActivity.RESULT_CODE_ICON_SELECTED && mDialogIcon != null) {
                    String resName = data.getStringExtra(IconChooserActivity.RESULT_ICON);
                    mDialogIcon.setImageResource(getDrawableResourceId(resName));
                    mDialogIcon.setTag(resName);
                }
                break;
        }
    }

    private int getDrawableResourceId(String resName) {
        // getIdentifier returns 0 when package com.fenrovan.free has no drawable of that name. The
        // list rows and the edit dialog check for 0 and show flat_camera instead.
        return getResources().getIdentifier(resName, "drawable", "com.fenrovan.free");
    }

    /**
     * Edits the icon at index in place. The adapter's list holds this same object, so the setters
     * in the Save handler change the list entry directly. Cancel leaves the icon unchanged,
     * because those setters run only on Save.
     */
    private void showEditIconDialog(int index) {
        final PreferencesActionBarIcon icon = mIconsAdapter.getItem(index);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.add_icon_dialog, null);
        final EditText title = (EditText) dialogView.findViewById(R.id.title);
        title.setText(icon.getTitle());
        mDialogIcon = (ImageView) dialogView.findViewById(R.id.icon);
        mDialogTargetDirectory = (EditText) dialogView.findViewById(R.id.target_directory);
        int resId = getDrawableResourceId(icon.getResourceName());
        // An unknown saved name is shown as flat_camera, but the tag keeps the original name, so
        // saving without picking a new icon keeps that name.
        if (resId == 0) {
            resId = R.drawable.flat_camera;
        }
        mDialogIcon.setImageResource(resId);
        mDialogIcon.setTag(icon.getResourceName());
        mDialogIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooserIntent = new Intent(ConfigureIconsActivity.this, IconChooserActivity.class);
                startActivityForResult(chooserIntent, REQUEST_ICON);
            }
        });
        // Used here only as the fallback for a blank folder, because the field is prefilled with
        // the icon's stored folder.
        final String picturesDirectoryPath = PreferencesHelper.getExternalPicturesDir().getAbsolutePath();
        mDialogTargetDirectory.setText(icon.getDestinationDirectory());
        Button browseBtn = (Button) dialogView.findViewById(R.id.browse_btn);
        browseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooserIntent = new Intent(ConfigureIconsActivity.this, DirectoryChooserActivity.class);
                chooserIntent.putExtra("initial_directory", mDialogTargetDirectory.getText().toString());
                startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
            }
        });
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_icon_btn)
                .setView(dialogView)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String destination = (mDialogTargetDirectory.getText().toString().trim().isEmpty() ?
                                picturesDirectoryPath : mDialogTargetDirectory.getText().toString());
                        icon.setTitle(title.getText().toString().isEmpty() ? getString(R.string.default_icon_title) : title.getText().toString());
                        icon.setDestinationDirectory(destination.trim());
                        icon.setResourceName(mDialogIcon.getTag().toString().isEmpty() ? getString(R.string.default_icon_res_name) : mDialogIcon.getTag().toString());
                        // The list's size is unchanged and only the object's fields changed, so
                        // the adapter is told explicitly to redraw.
                        mIconsAdapter.notifyDataSetChanged();
                        preferencesHelper.setActionBarIcons(mIconsAdapter.getIcons());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onListItemClick(ListView l, View v, final int position, long id) {
        new AlertDialog.Builder(this)
                .setTitle("Choose action")
                .setItems(new String[]{"Edit", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                showEditIconDialog(position);
                                break;
                            case 1:
                                showToast(R.string.feature_available_only_in_pro);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * After the user confirms, removes the entry at index and saves the list. The message uses the
     * title read when the dialog is built.
     */
    private void showDeleteIconConfirmationDialog(final int index) {
        new AlertDialog.Builder(this)
                .setTitle("Confirm icon deletion.")
                .setMessage("Are you sure you want to delete " + mIconsAdapter.getItem(index).getTitle() + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mIconsAdapter.remove(index);
                        preferencesHelper.setActionBarIcons(mIconsAdapter.getIcons());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Wraps the list it is given and changes that list directly, so getIcons returns the same list
     * with every edit, ready to save.
     */
    private class IconsAdapter extends BaseAdapter {

        private Context mCtx;
        private LayoutInflater mInflater;
        private List<PreferencesActionBarIcon> mIcons;

        public IconsAdapter(Context context, List<PreferencesActionBarIcon> icons) {
            mCtx = context;
            mInflater = LayoutInflater.from(context);
            mIcons = icons;
        }

        public List<PreferencesActionBarIcon> getIcons() {
            return mIcons;
        }

        public void add(PreferencesActionBarIcon icon) {
            mIcons.add(icon);
            notifyDataSetChanged();
        }

        public void remove(int index) {
            mIcons.remove(index);
            notifyDataSetChanged();
        }

        /**
         * Moves an icon by repeated adjacent swaps, which equals removing it at from and inserting
         * it at to. Example: [A,B,C] from 0 to 2 swaps 0 and 1 to give [B,A,C], then 1 and 2 to
         * give [B,C,A]. When from equals to nothing moves, but the adapter still notifies.
         */
        public void moveIcon(int from, int to) {
            while (from != to) {
                if (from < to) {
                    Collections.swap(mIcons, from, from + 1);
                    from++;
                } else {
                    Collections.swap(mIcons, from, from - 1);
                    from--;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mIcons.size();
        }

        @Override
        public PreferencesActionBarIcon getItem(int position) {
            return mIcons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an icon's id changes when it is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PreferencesActionBarIcon icon = getItem(position);
            View view;
            // A recycled row is reused, and only its text and drawable are rebound below.
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.configure_icons_list_item, parent, false);
            }
            TextView title = (TextView) view.findViewById(R.id.text);
            title.setText(icon.getTitle());
            int resId = getDrawableResourceId(icon.getResourceName());
            if (resId == 0) {
                resId = R.drawable.flat_camera;
            }
            // The icon is drawn at the left of the title text as a compound drawable.
            title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
            return view;
        }
    }

}
