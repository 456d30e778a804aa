/*
 * Shows a full-screen pager of banner frames described by an XML string passed in the launching
 * intent. onCreate reads banner_id and xml from the extras and parses every frame element into
 * parallel title, text and bitmap arrays. Each bitmap is read from a file img<banner_id>_<n>.png
 * in internal storage, and count is set to the number of frames. The inner adapter builds page i
 * from index i of those arrays, and a row of dot images under the pager marks the selected page.
 * The arrays must be filled before the adapter is set, because the adapter reads them directly
 * from the outer instance.
 */
package com.selnobex.drinkwaterreminder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddsActivity extends AppCompatActivity {
    private ViewPager viewPager;
    /**
     * Base for the view ids given in generateIndicators: with count 3 the ids are 100, 101 and
     * 102.
     */
    private int ID = 100;
    /**
     * Number of parsed frames; it stays 0 when no XML arrived or parsing failed, which gives the
     * pager no pages and no dots.
     */
    private int count=0;
    LinearLayout indicator_layout;
    ImageView[] imageIndicatior;
    int banner_id=0;
    /**
     * m_bitmap, m_title and m_text are parallel arrays of length count, indexed by page position;
     * they stay null only when no XML was passed, and count is then 0.
     */
    Bitmap[] m_bitmap=null;
    String[] m_title=null;
    String[] m_text=null;
    String[] m_image=null;

    Context context;
    public AddsActivity() {}
    public AddsActivity(Context context) {
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle      = this.getIntent().getExtras();
        // getInt yields 0 when the extra is missing, so the frame file names then use banner id 0.
        banner_id= bundle.getInt("banner_id");
        String xml       = bundle.getString("xml");
        if (xml!=null) {
            try {
                XMLParser parser = new XMLParser();
                Document doc = parser.getDomElement(xml);
                // Each frame element becomes one page, in document order.
                NodeList n1 = doc.getElementsByTagName("frame");
                count = n1.getLength();
                m_title = new String[count];
                m_text = new String[count];
                m_bitmap = new Bitmap[count];
                for (int i = 0; i < n1.getLength(); i++) {
                    Element e = (Element) n1.item(i);
                    m_title[i] = parser.getValue(e, "title");
                    m_text[i] = parser.getValue(e, "text");
                    // Frame files are numbered from 1 while the arrays start at 0, so index 0 of
                    // banner 4 reads /img4_1.png.
                    int nr = i + 1;
                    String file = "/img" + banner_id + "_" + nr + ".png";
                    m_bitmap[i] = loadImageFromStorage(file);
                }
            }
            catch(Exception e){
                // no page is shown from a document that could not be read whole
                Log.e("AddsActivity", "banner xml", e);
                count = 0;
            }
        }
        // The layout must be set before findViewById, and count must be final before the
        // indicators and adapter below are built from it.
        setContentView(R.layout.adds_dialog_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        generateIndicators(count);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(this, count);
        viewPager.setAdapter(myViewPagerAdapter);
        // The listener reads imageIndicatior only when a page is selected, so it sees the array
        // assigned further down in onCreate.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldPosition = 0;
            @Override public void onPageSelected(int position) {
                oldPosition = position;
                updateIndicators(position);
            }
            void updateIndicators(int position) {
                // Only the dot at the selected position gets the selected drawable and all others
                // are reset, so no earlier selection lingers.
                for (int i = 0; i < imageIndicatior.length; i++) {
                    imageIndicatior[i].setImageResource(i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
                }
            }
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int state) {  }
        });
        // ViewPager keeps up to four pages on each side of the current one alive, so destroyItem
        // runs only for pages farther away.
        viewPager.setOffscreenPageLimit(4);
        indicator_layout=(LinearLayout)findViewById(R.id.indicator_layout);
        imageIndicatior= new ImageView[count];
        for(int i=0;i<count;i++){
            imageIndicatior[i]=new ImageView(this);
            indicator_layout.addView(imageIndicatior[i]);
            // The first dot starts selected, matching the pager's initial page 0.
            imageIndicatior[i].setImageResource(i==0 ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
            imageIndicatior[i].setMinimumWidth(18);
            imageIndicatior[i].setMinimumHeight(18);
            imageIndicatior[i].setPadding(3, 3, 3, 3);
        }
    }

    /**
     * Builds one centred TextView per frame, with id ID+i and a padding of 3dp converted to pixels
     * for the current screen density.
     */
    private void generateIndicators(int count) {
        int padd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        for (int i = 0; i < count; ++i) {
            TextView textView = new TextView(this);
            textView.setId(ID + i);
            textView.setPadding(padd, padd, padd, padd);
            int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            textView.setTextSize(dp10);
            textView.setGravity(Gravity.CENTER);
        }
    }
    /**
     * Resolves file against the app's internal files directory by string joining, so file must
     * start with a slash. Returns null when the file is missing or empty, and BitmapFactory also
     * returns null for data it cannot decode, which leaves that page without an image.
     */
    private Bitmap loadImageFromStorage(String file)
    {
        Bitmap myBitmap=null;
        File imgFile = new  File(this.getFilesDir()+file);
        boolean exists = imgFile.exists();
        if( ((imgFile.length()!=0))& exists ){
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return myBitmap;
    }

    /**
     * Creates each page on demand from the outer activity's arrays; the page view itself is the
     * key object handed back to ViewPager.
     */
    public class MyViewPagerAdapter extends PagerAdapter  {
        private AddsActivity mActivity;
        private int mPageCount;
        Random rnd = new Random();
        public MyViewPagerAdapter(AddsActivity activity, int pageCount) {
            mActivity = activity;
            mPageCount = pageCount;
        }
        @Override public int getCount() {
            return mPageCount;
        }
        @Override public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view as its key, so an identity comparison is
            // enough.
            return view == ((View) object);
        }
        /**
         * Each page fills the whole pager width.
         */
        @Override public float getPageWidth(int position) {
            return 1.0f;
        }
        @Override public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added to container explicitly; destroyItem
            // removes it again.
            ViewGroup viewGroup = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.adds_dialog_item, null);
            // With no bitmap the image view keeps whatever the layout defines.
            if (m_bitmap[position]!=null){
                ImageView imageFrame = (ImageView) viewGroup.findViewById(R.id.adds_image);
                imageFrame.setImageBitmap(m_bitmap[position]);
            }
            TextView textTitle = (TextView) viewGroup.findViewById(R.id.adds_text_header);
            textTitle.setText(m_title[position]);
            TextView textText = (TextView) viewGroup.findViewById(R.id.adds_text);
            // The two-character sequence /n in the frame text becomes the platform line separator,
            // so Drink/nmore shows as Drink and more on two lines.
            String str= m_text[position].replace("/n",System.getProperty("line.separator"));
            textText.setText(str);
            container.addView(viewGroup);
            return viewGroup;
        }
        private Bitmap loadImageFromStorage(String file)
        {
            Bitmap myBitmap=null;
            File imgFile = new  File(getApplicationContext().getFilesDir()+file);
            boolean exists = imgFile.exists();
            if( ((imgFile.length()!=0))& exists ){
                myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }
            return myBitmap;
        }
        private int randomColor() {
            int alpha = 255;
            int red = rnd.nextInt(256 );
            int green = rnd.nextInt(256 );
            int blue = rnd.nextInt(256 );
            int col = Color.argb(alpha, red, green, blue);
            return col;
        }
        /**
         * Removes the view that instantiateItem added; the child count is logged before the
         * removal.
         */
        @Override public void destroyItem(ViewGroup container, int position, Object view) {
            Log.d("Tag", "" + container.getChildCount());
            container.removeView((View) view);
        }


    }
}
