package com.kp.epaperpdf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.kp.epaperpdf.bean.ServerEpaperListBean;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: lists laid out tall enough for all rows, waits on the main looper, stub data. */
final class Screens {
    static final String BASE = "http://localhost:8089/";

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    static View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads post back. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static String stubFile(String name) throws Exception {
        return new String(Files.readAllBytes(new File("stubs/data/" + name).toPath()), StandardCharsets.UTF_8)
                .replace("{base}", BASE);
    }

    /** A paper of the stub server's edition list, by its place in a language's list. */
    static ServerEpaperListBean.PaperList paper(int language, int index) throws Exception {
        return new Gson().fromJson(stubFile("edition.json"), ServerEpaperListBean.class)
                .getData().get(language).getPaperList().get(index);
    }

    /** Joins stub page files into one PDF at the target path. */
    static File joinedPdf(File target, String... pages) throws Exception {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        target.getParentFile().mkdirs();
        List<PDDocument> sources = new ArrayList<>();
        try (PDDocument joined = new PDDocument()) {
            for (String page : pages) {
                PDDocument document = PDDocument.load(new File("stubs/data/pages/" + page));
                sources.add(document);
                joined.importPage(document.getPage(0));
            }
            joined.save(target);
        } finally {
            for (PDDocument document : sources) document.close();
        }
        return target;
    }
}
