/*
 * Custom ImageView that shows a downloadable banner and, when tapped, opens AddsActivity with the
 * banner's XML. Each construction reads shared preferences and builds a folder key from the
 * network country code, or the device language when that is empty, plus banner_id. If the stored
 * next-download time has passed and the device is online, it starts an XML download; otherwise it
 * works from cached files in internal storage. The cache holds banner<id>.xml, banner<id>.png and
 * one img<id>_<n>.png per frame element, and downloads run as AsyncTasks whose completion
 * callbacks write these files. A fresh XML whose banner id differs from the cached one clears the
 * old files first, and a failed XML download clears them all.
 */
package com.selnobex.drinkwaterreminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Banner extends ImageView implements View.OnClickListener {
	String URL;
	String adresar;
	SharedPreferences sp;
	/**
	 * Days added to the current time to get the next XML download time; 1 means the same clock
	 * time tomorrow.
	 */
	int NEXT_TIME_BANNER_RELOAD = 1;
	/**
	 * Cached XML text, joined from its lines without separators; it is null until a cache file is
	 * read, and taps do nothing while it is null.
	 */
	private String xml=null;
	int banner_id;
	Bitmap myBitmap=null;
	Context context;
	/**
	 * pocet holds the number of frame elements in the cached XML and is used both to check and to
	 * delete frame images.
	 */
	int pocet=0;
	/**
	 * old_bannerID is the id read from the cached XML, -1 when none could be read; new_bannerID is
	 * the id of the freshly downloaded XML.
	 */
	int old_bannerID=-1;
	int new_bannerID=-1;
	/**
	 * Country saved for this banner id in preferences; getDirectory compares against it to detect
	 * a change.
	 */
	private  String iso_country="";
	String www="http://ads.example/banner_data/";
	String file_baner="/banner.png";
	String file_XML="/banner.xml";

	/**
	 * With this constructor banner_id keeps its default 0, so all file names and preference keys
	 * use 0.
	 */
	public Banner(Context context) {
		super(context);
		this.context=context;
		setOnClickListener(this);
		setImage();
	}
	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// banner_id comes from the app namespace attribute, defaulting to 1, and must be set
		// before setImage builds keys and file names from it.
		banner_id = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "banner_id", 1);
		setOnClickListener(this);
		setImage();
	}

	public Banner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		banner_id = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "banner_id", 1);
		setOnClickListener(this);
		setImage();
	}

	@Override protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    if (this.isInEditMode()) return;
	}

	/**
	 * Returns country/banner_id, for example de/2 for country de and banner 2. When that country
	 * differs from the one stored for this banner and the device is online, it stores the new
	 * country and starts an XML download for the new folder. sp must already be set, so setImage
	 * assigns it first.
	 */
	private String getDirectory(){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String  krajina= tm.getNetworkCountryIso();
		String jazyk = Locale.getDefault().getLanguage();
		if (krajina.equals("")) krajina=jazyk; // ak nije sim karta...
		String adresar=krajina;
		adresar=adresar+"/"+banner_id;
		String country="country_"+banner_id;
		if (!iso_country.equals(krajina) && isOnline()){
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(country, krajina);
			editor.commit();
			aktualizuj(adresar);
		}
		return adresar;
	}
	/**
	 * True only when an active network exists and is connected or connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	/**
	 * Loads the cached XML first, so old_bannerID and pocet are known when the download finishes
	 * and decides whether old files are deleted; the URL is the base address, the folder and
	 * /banner.xml.
	 */
	private void aktualizuj(String adr){
		loadXMLInfoDataFromStorage();
		URL=www+adr+file_XML;
		new DownloadXMLfromWEB().execute(URL);
	};

	/**
	 * Runs from every constructor. The preference and stored country must be read before
	 * getDirectory, which compares against iso_country and writes through sp.
	 */
	private void setImage(){
		String preferenceBanner;
		sp = getContext().getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
		preferenceBanner= "nextdownload_"+banner_id;
		// A missing key reads as 0, so the first run downloads as soon as the device is online.
		long next_download = sp.getLong(preferenceBanner,0);
		String country="country_"+banner_id;
		iso_country = sp.getString(country,iso_country);
		// getDirectory may already start an XML download when the country changed.
		adresar = getDirectory();
		Calendar tomorrow = Calendar.getInstance();
		// Both operands are evaluated because & does not short-circuit; when the time has passed
		// but the device is offline, the cached data is used instead.
		if (System.currentTimeMillis()>next_download & isOnline() ){
			tomorrow.add(Calendar.DATE, NEXT_TIME_BANNER_RELOAD);
			SharedPreferences.Editor editor = sp.edit();
			next_download = tomorrow.getTimeInMillis();
			editor.putLong(preferenceBanner, next_download);
			editor.commit();
			aktualizuj(adresar);
		}
		else{
			loadXMLInfoDataFromStorage();
			if (xml!=null){
				// The banner image is handled only once all frame images are present; otherwise
				// frameLoad starts downloads for the missing ones and this pass ends.
				if (frameLoad()) {
					// A missing banner image is downloaded, and DownloadImage shows and saves it
					// when it arrives.
					if (!loadImageFromStorage()) {
						URL = www+adresar+file_baner;
						new DownloadImage().execute(URL);
					} else {
						setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	/**
	 * Deletes the cached banner image, the cached XML and the frame images 1 to pocet, so pocet
	 * must still hold the count from the old XML. Each delete is tried on its own, so one failure
	 * does not stop the rest.
	 */
	private void deleteBanner(){
		try {
			File dir = getContext().getFilesDir();
			File file = new File(dir, "/banner"+banner_id+".png");
			file.delete();
		}
		catch(Exception ignored){
		}
		try {
			File dir = getContext().getFilesDir();
			File file = new File(dir, "/banner"+banner_id+".xml");
			file.delete();
		}
		catch(Exception ignored){
		}
		int nr;
		if (pocet>0)
		for (int i=0;i<pocet;i++){
			nr=i+1;
			try {
				File dir = getContext().getFilesDir();
				File file = new File(dir, "/img"+banner_id+"_"+nr+".png");
				file.delete();
			}
			catch(Exception ignored){
			}
		}
	}
	/**
	 * Checks frame images 1 to pocet and starts one download per missing or empty file, giving
	 * each task its frame number before execute. Returns true when none had to be downloaded,
	 * which includes pocet 0.
	 */
	private boolean frameLoad(){
		URL=www+adresar;
		int notsaved=0;
		DownLoadImagesFrames dImagesFrame;
		if (pocet>0){
			for (int i=0; i<pocet;i++){
				if (!loadFrameImageFromStorage(i+1)) {
					dImagesFrame= new DownLoadImagesFrames();
					dImagesFrame.setIdFrame(i+1);
					dImagesFrame.execute(URL);
					notsaved++;
				}
			}
		}
		boolean loaded;
		if (notsaved==0) loaded=true;
		else loaded=false;
		return loaded;
	};

	@Override
	public void onClick(View v) {
		if (xml!=null) {
			Intent intent = new Intent(context, AddsActivity.class);
			intent.putExtra("banner_id", banner_id);
			intent.putExtra("xml", xml);
			// With FLAG_ACTIVITY_CLEAR_TOP, activities above an AddsActivity already in the task
			// are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}
	/**
	 * True when img<banner_id>_<frame_id>.png exists with nonzero length; the content is not
	 * decoded here.
	 */
	private boolean loadFrameImageFromStorage(int frame_id)  {
		boolean isImage;
		File imgFile = new  File(getContext().getFilesDir()+"/img"+banner_id+"_"+frame_id+".png");
		boolean exists = imgFile.exists();
		if( ((imgFile.length()!=0))& exists ) isImage=true;
		else isImage=false;
		return isImage;
	}
	/**
	 * dir is joined as a string to the files directory, so it must start with a slash. PNG is
	 * lossless, so the quality value has no effect; errors are only printed.
	 */
	private void saveToInternalStorage(Bitmap bitmapImage, String dir){
		File file = new File(context.getFilesDir()+dir);
		try{
			OutputStream fos = new FileOutputStream(file);
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Fetches the banner image off the UI thread; onPostExecute then runs on the UI thread, where
	 * showing and saving happen only for a decoded bitmap.
	 */
	private class DownloadImage extends AsyncTask<String, Void,	Bitmap> {
		@Override protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override	protected Bitmap doInBackground(String... URL) {
			String imageURL = URL[0];
			Bitmap bitmap = null;
			try {
				InputStream input = new java.net.URL(imageURL).openStream();
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		@Override protected void onPostExecute(Bitmap result) {
			String dir="/banner"+banner_id+".png";
			if (result!=null) {
				setImageBitmap(result);
				saveToInternalStorage(result,dir);
			}
		}
	}
	/**
	 * setIdFrame must be called before execute: it sets the frame number used in the URL and the
	 * target file name, which otherwise stay 0 and empty.
	 */
	private class DownLoadImagesFrames extends AsyncTask<String, Void,	Bitmap> {
		String dir="";
		int frame_id=0;
		public void setIdFrame(int id){
			frame_id=id;
			dir="/img"+banner_id+"_"+id+".png";
		}
		@Override	protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override	protected Bitmap doInBackground(String... URL) {
			String adrURL = URL[0]+"/img/";
			Bitmap bitmap = null;
			try {
				String imageURL;
					// For frame 2 the request goes to the folder URL plus /img/img2.png, and the
					// result is stored as /img<banner_id>_2.png.
					imageURL = adrURL+"img"+frame_id+".png";
					InputStream input = new java.net.URL(imageURL).openStream();
					bitmap = BitmapFactory.decodeStream(input);
					input.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		@Override	protected void onPostExecute(Bitmap result) {
			if (result!=null) {
				saveToInternalStorage(result, dir);
			}
		}
	}
	/**
	 * Shows the cached banner image and returns true when the file exists and is nonempty; the
	 * return value follows the file check, not whether decoding produced a bitmap.
	 */
	private boolean loadImageFromStorage() {
		boolean isImage=false;
		File imgFile = new  File(context.getFilesDir()+"/banner"+banner_id+".png");
		boolean exists = imgFile.exists();
		if( ((imgFile.length()!=0))& exists ){
			myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			isImage=true;
			setImageBitmap(myBitmap);
		}
		return isImage;
	}
	/**
	 * Writes the XML as UTF-8 to banner<banner_id>.xml, replacing any earlier file; failures are
	 * ignored.
	 */
	private void saveXMLInfoDataToInternalStorage(String xml)  {
		String file = "/banner" + banner_id + ".xml";
		File file_os;
		file_os=new File(getContext().getFilesDir()+file);
		try{
			// open a stream for writing text to the file
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file_os), "UTF-8"));
			// write a string to it
			out.write(xml);
			out.close();
		}
		catch(Exception ignored){
		}

	}
	/**
	 * Reads banner<banner_id>.xml line by line and joins the lines without separators. When the
	 * file cannot be opened, xml keeps its previous value. Whenever xml is non-null afterwards,
	 * pocet and old_bannerID are refreshed from it and true is returned.
	 */
	private boolean loadXMLInfoDataFromStorage(){
		String filename = "banner" + banner_id + ".xml";
		StringBuilder sb = null;
		FileInputStream fis = null;
		try {
			fis = getContext().openFileInput(filename);
		} catch (Exception ignored) {
		}
		if (fis != null) {
			try {
				InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
				BufferedReader bufferedReader = new BufferedReader(isr);
				sb = new StringBuilder();
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					sb.append(line);
				}
				isr.close();
				fis.close();
				xml = sb.toString();
			} catch (Exception ignored) {
				xml = sb.toString();
			} finally {
				xml = sb.toString();
			}
		}
		boolean isFile;
		if (xml!=null) {
			pocet=getNumOfBanner(xml);
			old_bannerID=getIDOfBanner(xml);
			isFile=true;
		}
		else isFile=false;
		return isFile;
	};

	/**
	 * Counts frame elements; any parse failure yields 0, meaning no frames to check or delete.
	 */
	private  int getNumOfBanner(String xml){
		int result=0;
		try{
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml);
			NodeList n1 = doc.getElementsByTagName("frame");
			result=n1.getLength();
		}
		catch(Exception ignored){
		}
		return result;
	}
	/**
	 * Reads the id child of the first banner element as an integer; a missing element, missing
	 * value or non-numeric id yields -1.
	 */
	private  int getIDOfBanner(String xml){
	int result=-1;
		try{
		String s_id,s_interval;
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(xml);
		NodeList n1 = doc.getElementsByTagName("banner");
		Element e = (Element) n1.item(0);
		s_id = parser.getValue(e, "id" );
		s_interval = parser.getValue(e, "interval" );
		result= Integer.parseInt(s_id);
	}
	catch(Exception ignored){
	}
		return result;
}
	/**
	 * Downloads the banner XML text with 60 second connect and read timeouts. Lines are joined
	 * without separators, as in the cached copy, and any failure returns null.
	 */
	private class DownloadXMLfromWEB extends AsyncTask< String, Void,	String > {
		@Override protected void onPreExecute() {
			super.onPreExecute();
		};

		@Override protected String doInBackground(String... params) {
			String infoURL=params[0];
			String wholeDocument = "";
			try {
				final URL url = new URL(infoURL);
				URLConnection conn = url.openConnection();
				conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(60000);
				InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "utf-8");
				BufferedReader in = new BufferedReader(isr);
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					wholeDocument +=inputLine;
				}
				isr.close();
				in.close();
			}
			catch (Exception e) {
				wholeDocument=null;
			}
			return wholeDocument;
		}
		@Override protected void onPostExecute(String xml) {
			boolean is_XML = (xml!=null && !xml.isEmpty());
			if (is_XML){
				new_bannerID=getIDOfBanner(xml);
				// Old files are deleted only when a cached id was readable and differs from the
				// new one, for example cached 5 and new 6. In every successful case the new XML
				// replaces the cached file, but the xml field keeps its old value until the cache
				// is read again.
				if (old_bannerID!=-1 & new_bannerID!=old_bannerID){
					deleteBanner();
					saveXMLInfoDataToInternalStorage(xml);
				}
				else saveXMLInfoDataToInternalStorage(xml);

			}
			else{
				// A null or empty result removes all cached files for this banner id.
				deleteBanner();
			}
		}

	}

}
