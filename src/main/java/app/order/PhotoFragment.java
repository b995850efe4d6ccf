/*
 * Full-screen image viewer. It reads an image URI from the "picture" argument and loads it into a
 * PhotoView through the Universal Image Loader singleton. On API 21 and above it turns the status
 * bar black, and a tap on the photo closes the host activity.
 */
package app.order;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bm.library.PhotoView;
import com.dalvera.user.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoFragment
        extends Fragment {
    private View rootView;
    private PhotoView photoView;

    private void initView() {
        photoView = rootView.findViewById(R.id.photo_view);
        getArguments().getString("picture");
        int v = Build.VERSION.SDK_INT;
        // setStatusBarColor exists only from API 21, so older devices skip it.
        if(v >= 21) {
            getActivity().getWindow().setStatusBarColor(0xFF000000);
        }
        photoView.enable();
        // Universal Image Loader needs init() on its singleton before displayImage, so this
        // depends on that having been called.
        ImageLoader.getInstance()
                .displayImage(getArguments().getString("picture"), photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

    }

    /**
     * initView runs after inflation because it looks its views up in rootView; the fragment's
     * arguments must be set, since initView reads "picture" from them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo_layout,container,false);
        initView();
        return rootView;
    }
}
