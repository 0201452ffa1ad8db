/*
 * Displays a single PDF page as a zoomable bitmap. onViewCreated reads the document Uri, password
 * and page number from the arguments and calls renderPage. renderPage decodes the page on a
 * background thread with PdfiumCore, then hands the bitmap to the UI thread to show it and hide
 * the progress bar. Taps on the image go to the PageFragmentListener set from outside.
 */
package com.kp.epaperpdf.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.kp.epaperpdf7.R;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

public class PageFragment extends Fragment {

    private PhotoView photoView;
    private Uri pdfUri;
    private String password;
    private int pageNo;
    /**
     * Must be set through setListener before the page is tapped, because the click
     * handler calls it without a null check.
     */
    private PageFragmentListener pageClickListener;
    private ProgressBar progressBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pdfUri = getArguments().getParcelable("pdfUri");
        password = getArguments().getString("password");
        pageNo = getArguments().getInt("pageno");
        photoView = (PhotoView) getView().findViewById(R.id.pdfView);
        progressBar = (ProgressBar) getView().findViewById(R.id.pdfLoadProgress);
        renderPage();
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageClickListener.toggleControls();
            }
        });
    }

    void renderPage() {
        // Rendering starts only for a non-null Uri with a non-empty path; otherwise the progress
        // bar keeps showing.
        if (pdfUri != null && !pdfUri.getPath().equalsIgnoreCase("")) {
            // Each call starts its own thread, which opens its own file descriptor and document.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    PdfiumCore pdfiumCore = new PdfiumCore(getActivity());
                    ParcelFileDescriptor pfd = null;
                    PdfDocument pdfDocument = null;
                    try {

                        // Render at most 1.5 times the screen size
                        final int maxWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 1.5);
                        final int maxHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 1.5);

                        pfd = getActivity().getContentResolver().openFileDescriptor(pdfUri, "r");
                        pdfDocument = pdfiumCore.newDocument(pfd, password);
                        pdfiumCore.openPage(pdfDocument, pageNo);
                        int width = pdfiumCore.getPageWidth(pdfDocument, pageNo);
                        int height = pdfiumCore.getPageHeight(pdfDocument, pageNo);
                        // The page is scaled down evenly until both sides fit the caps, so it keeps
                        // its proportions. On a 1080 by 1920 screen the caps are 1620 and 2880,
                        // so a 2000 by 3000 page renders into 1620 by 2430.
                        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
                        height = (int) (height * scale);
                        width = (int) (width * scale);
                        // ARGB_8888 uses four bytes per pixel, so the 1620 by 2430 case above
                        // takes about 15.7 MB.
                        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageNo, 0, 0, width, height);
                        pdfiumCore.closeDocument(pdfDocument);
                        // Cleared so that a later exception does not close the document again.
                        pdfDocument = null;
                        pfd = null;
                        // The bitmap is posted only when getActivity() is non-null and not finishing;
                        // otherwise it is dropped. Any exception while opening or rendering is
                        // swallowed after the document or file is closed, leaving the progress bar
                        // visible.
                        if (getActivity() != null && !getActivity().isFinishing())
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    photoView.setImageBitmap(bitmap);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                    } catch (Exception e) {
                        if (pdfDocument != null) pdfiumCore.closeDocument(pdfDocument);
                        else if (pfd != null) try { pfd.close(); } catch (IOException ignored) { }
                    }
                }
            }).start();
        }
    }

    public void setListener(PageFragmentListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }

    public interface PageFragmentListener {
        void toggleControls();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not resolved against a
        // container.
        return inflater.inflate(R.layout.fragment_pdfview, null, false);
    }
}
