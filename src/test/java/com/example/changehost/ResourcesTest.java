package com.example.changehost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void layoutsInflateWithTheirViews() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        View loading = inflater.inflate(R.layout.start_loading_layout, null);
        assertTrue(loading.findViewById(R.id.tvTextLoading) instanceof TextView);
        assertTrue(loading.findViewById(R.id.spinner) instanceof ProgressBar);
        assertEquals("Retry", ((Button) loading.findViewById(R.id.btRetry)).getText().toString());

        View error = inflater.inflate(2131492892, null);
        assertTrue(error instanceof ConstraintLayout);
        SwipeRefreshLayout swipe = error.findViewById(2131296544);
        assertTrue(error.findViewById(2131296575) instanceof TextView);
        assertTrue(swipe.findViewById(2131296591) instanceof WebView);
    }
}
