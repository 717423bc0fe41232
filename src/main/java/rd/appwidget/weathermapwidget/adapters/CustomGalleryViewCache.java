/*
 * Caches the child views of one day card in the forecast gallery. These are the date, description
 * and min/max texts, the weather image with its progress bar, and the detail, share and
 * thermometer icons. Each getter finds its view inside the card root on first use, stores it, and
 * returns the stored reference afterwards, so filling a card repeatedly does not search the view
 * tree each time.
 */
package rd.appwidget.weathermapwidget.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import rd.appwidget.weathermapwidget.R;

public class CustomGalleryViewCache 
{
	/**
	 * This is the card root that every lookup searches within. A cache is only valid for the card
	 * it was built from.
	 */
	private View cellView;
	private TextView date;
	private TextView description;
	private TextView minMax;
	private ImageView image;
	private ImageView detailImage;
	private ImageView shareImage;
	private ImageView termometer;
	private ProgressBar progressBar;
	
	//constructor
	public CustomGalleryViewCache(View cellView) 
	{
		this.cellView = cellView;
	}
	
	//get date view
	public TextView getDate() 
	{
       if (date == null) 
       {
         // The layout's generic ids are mapped to their meaning only in these getters, for example
         // textView1 is the date and imageView5 is the detail button. Renaming a layout id means
         // changing the matching getter.
         date =  (TextView) cellView.findViewById(R.id.textView1);
       }
       return date;
    }
	
	//get description view
	public TextView getDescription() 
	{
       if (description == null) 
       {
         description =  (TextView) cellView.findViewById(R.id.textView2);
       }
       return description;
    }
	
	//get minmax view
	public TextView getMinMax() 
	{
       if (minMax == null) 
       {
         minMax =  (TextView) cellView.findViewById(R.id.textView3);
       }
       return minMax;
    }
	
	//get image view
	public ImageView getImage() 
	{
       // The adapter tags this image and the progress bar with the card position, so that the
       // async image callback can find them again in the gallery.
       if (image == null) 
       {
         image =  (ImageView) cellView.findViewById(R.id.imageView1);
       }
       return image;
    }
	
	//get image for detail dialog
	public ImageView getDetailImage() 
	{
       if (detailImage == null) 
       {
         detailImage =  (ImageView) cellView.findViewById(R.id.imageView5);
       }
       return detailImage;
    }
	
	//get image for sharing dialog
	public ImageView getShareImage() 
	{
       if (shareImage == null) 
       {
         shareImage =  (ImageView) cellView.findViewById(R.id.imageView3);
       }
       return shareImage;
    }
	
	//get termometer image view
	public ImageView getTermometerImage() 
	{
       if (termometer == null) 
       {
         termometer =  (ImageView) cellView.findViewById(R.id.imageView2);
       }
       return termometer;
    }
	
	//get progress bar
	public ProgressBar getProgressBar() 
	{
       if (progressBar == null) 
       {
         progressBar =  (ProgressBar) cellView.findViewById(R.id.progressBar1);
       }
       return progressBar;
    }
}
