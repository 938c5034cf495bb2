/*
 * Checks that CustomArrayAdapter inflates its row layout only when no view is passed in for reuse.
 * It also checks that mData holds the position's item by the time a subclass's getView reads it.
 */
package com.lorriro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomArrayAdapterTest {

  @Test
  public void rowInflatedOnceAndItsItemExposed() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> items = new ArrayList<>();
    // The dontaskagain layout serves as the row because it holds a known view id to look up.
    CustomArrayAdapter<String> adapter = new CustomArrayAdapter<String>(R.layout.dontaskagain,
        new ArrayList<>(Arrays.asList("first", "second")), activity) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // mData is read after super.getView, which sets it for this position.
        View row = super.getView(position, convertView, parent);
        items.add(mData);
        return row;
      }
    };
    ViewGroup parent = new FrameLayout(activity);
    View row = adapter.getView(0, null, parent);
    assertNotNull(row.findViewById(R.id.dont_ask_again));
    // Passing the row back as convertView returns the same view, so it is not inflated again.
    assertSame(row, adapter.getView(1, row, parent));
    assertEquals(Arrays.asList("first", "second"), items);
  }
}
