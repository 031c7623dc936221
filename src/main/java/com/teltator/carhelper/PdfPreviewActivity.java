/*
 * Renders a PDF from assets, page by page, into bitmaps stacked in a LinearLayout. The asset name
 * comes from the "file" extra. The document is opened in try-with-resources, so it is closed after
 * the last page or on failure. Any exception, including a missing extra or asset, ends in a toast,
 * and the pages already rendered stay on screen.
 */
package com.teltator.carhelper;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

/**
 * 显示 assets 里 extra "file" 指定的 PDF，每页一张图
 */
public class PdfPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_preview);
        LinearLayout llPages = findViewById(R.id.ll_pages);
        // The PdfBox Android port needs its resource loader initialized before any document is
        // loaded.
        PDFBoxResourceLoader.init(getApplicationContext());
        try (PDDocument document = PDDocument.load(getAssets().open(getIntent().getStringExtra("file")))) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                ImageView page = new ImageView(this);
                page.setAdjustViewBounds(true);
                // Scale 2 renders at twice the page size in points, so a 595-point-wide page
                // becomes a 1190-pixel-wide bitmap. adjustViewBounds keeps its aspect ratio.
                page.setImageBitmap(renderer.renderImage(i, 2));
                llPages.addView(page);
            }
        } catch (Exception e) {
            ToastUtils.showShort("文件打开失败");
        }
    }
}
