/*
 * Drives the signed-in collection screen against the mall server that MallTestBase starts with its
 * test data. The tests check that the tag panel filters the list, that a delete removes the
 * product both on screen and on the server, and that tapping a row opens that product's details.
 * Each test begins in openCollection, which signs in before it starts the screen.
 */
package com.valtabex.android.qiqishengxian;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtabex.android.common.Constant;
import com.valtabex.android.qiqishengxian.ui.my.collection.CollectionActivity;
import com.valtabex.android.qiqishengxian.ui.sort.ProductDetailsActivity;

import org.junit.Before;
import org.junit.Test;

public class CollectionTest extends MallTestBase {
    private CollectionActivity collection;
    private RecyclerView list;

    @Before
    public void openCollection() {
        login();
        collection = start(CollectionActivity.class);
        list = collection.findViewById(R.id.recyclerView);
    }

    @Test
    public void tagsFilterTheCollectionAndDeleteRemovesAProduct() {
        assertEquals(asList("白菜", "苹果", "香蕉"), texts(list, R.id.title));
        // Tapping the tag layout opens the tag list, and idle lets its answer reach the screen.
        collection.findViewById(R.id.tagLayout).performClick();
        idle();
        RecyclerView tags = collection.findViewById(R.id.tagList);
        assertEquals(asList("全部", "蔬菜", "水果"), texts(tags, R.id.tag_text));
        // The counts line up with the tags: 3 products in all, 1 under 蔬菜 and 2 under 水果, matching
        // the three rows shown at first.
        assertEquals(asList("3", "1", "2"), texts(tags, R.id.num));
        // Row 2 is 水果, and choosing it sets the header text, hides the tag list and narrows the
        // list to its two products.
        row(tags, 2).itemView.performClick();
        idle();
        assertEquals("水果", ((TextView) collection.findViewById(R.id.tagText)).getText().toString());
        assertEquals(View.GONE, tags.getVisibility());
        assertEquals(asList("苹果", "香蕉"), texts(list, R.id.title));
        // Deletes 苹果, row 0 of the filtered list; afterwards the list shows the two products left
        // across all tags, not just 水果.
        row(list, 0).itemView.findViewById(R.id.delete_button).performClick();
        idle();
        assertEquals(asList("白菜", "香蕉"), texts(list, R.id.title));
        // Asks the server directly, so the delete is checked beyond the screen: 3 collected minus
        // 1 leaves 2.
        assertEquals(2, (int) api().getCollectionList().blockingFirst().getData().getCount());
    }

    @Test
    public void aCollectedRowOpensThatProduct() {
        // Row 1 of the unfiltered list is 苹果, id 13; next asserts the started class and then
        // starts that screen with the same intent.
        row(list, 1).itemView.performClick();
        ProductDetailsActivity details = next(collection, ProductDetailsActivity.class);
        assertEquals(13L, details.getIntent().getLongExtra(Constant.ID, 0));
        assertEquals("苹果", ((TextView) details.findViewById(R.id.productName)).getText().toString());
    }
}
