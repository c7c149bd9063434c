package com.fenrovan.free.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovan.free.R;
import com.fenrovan.free.views.FlowLayout;

import java.util.Locale;

public class IconChooserFragment extends Fragment {
    private static final String CATEGORY_NAME_BUNDLE_KEY = "categoryName";

    /**
     * The category travels in the arguments Bundle, so a fragment the system re-creates still has
     * it.
     */
    public static IconChooserFragment newInstance(String categoryName) {
        Bundle args = new Bundle();
        args.putString(CATEGORY_NAME_BUNDLE_KEY, categoryName);
        IconChooserFragment fragment = new IconChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.icons_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String categoryName = getArguments().getString(CATEGORY_NAME_BUNDLE_KEY);
        final String resNameBase = categoryName.replace(" ", "_").replace("-", "_").toLowerCase(Locale.ROOT);
        String resName = "icons_" + resNameBase;
        int resId = getArrayResourceId(resName);

        // If no array has that name, getIdentifier gives 0 and getStringArray throws
        // Resources.NotFoundException.
        String[] icons = getResources().getStringArray(resId);

        ViewGroup iconsContainer = (ViewGroup) view.findViewById(R.id.icons);

        for (final String icon : icons) {
            ImageView imageView = new ImageView(getActivity());
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(40, 40);

            imageView.setLayoutParams(lp);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawable name itself is the result, and ConfigureIconsActivity stores it
                    // as the icon's resource name.
                    Intent resultData = new Intent();
                    resultData.putExtra(IconChooserActivity.RESULT_ICON, icon);
                    getActivity().setResult(IconChooserActivity.RESULT_CODE_ICON_SELECTED, resultData);
                    getActivity().finish();
                }
            });
            imageView.setImageResource(getDrawableResourceId(icon));
            iconsContainer.addView(imageView);
        }

        TextView copyright = (TextView) view.findViewById(R.id.copyright);
        copyright.setText(getStringResourceId("copyright_" + resNameBase));
        copyright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is looked up only on tap, from the string named web_page_ plus the same
                // base.
                String url = getString(getStringResourceId("web_page_" + resNameBase));
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    /**
     * Each of these lookups returns 0 when com.fenrovan.free has no resource of that type and
     * name.
     */
    private int getArrayResourceId(String resName) {
        return getResources().getIdentifier(resName, "array", "com.fenrovan.free");
    }

    private int getDrawableResourceId(String resName) {
        return getResources().getIdentifier(resName, "drawable", "com.fenrovan.free");
    }

    private int getStringResourceId(String resName) {
        return getResources().getIdentifier(resName, "string", "com.fenrovan.free");
    }

}
