package gov.pelrovik.com.boesl;

import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class PicGalleryFragment extends Fragment {

    private ImageView picView;
    private Gallery picGallery;
    private PicAdapter imgAdapt;
    private final int PICKER = 1;

    View rootView;

    private int currentPic = 0;

    public PicGalleryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.image_gallery_fragmaent, container, false);

        //grab the ImageView for the displayed picture
        picView = rootView.findViewById(R.id.picture);

        //get the gallery view
        picGallery = rootView.findViewById(R.id.gallery);

        //create a new adapter
        imgAdapt = new PicAdapter(rootView.getContext());

        //set the gallery adapter
        picGallery.setAdapter(imgAdapt);


        picGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {


                //set the larger image view to display chosen bitmap calling method of adapter class
                picView.setImageBitmap(imgAdapt.getPic(position));


            }
        });

        return rootView;
    }



    //our adapter
    public class PicAdapter extends BaseAdapter
    {
        //use the default gallery background image
        int defaultItemBackground;

        //gallery context
        private Context galleryContext;

        //bitmap decoded for the current array slot
        Bitmap placeholder;

        private Bitmap[] imageBitmaps;

        public PicAdapter(Context c)
        {

            //instantiate context
            galleryContext = c;

            //create bitmap array
            imageBitmaps = new Bitmap[8];

            //fill the array with the bundled images
            for(int i=0; i<imageBitmaps.length; i++)
            {
                switch(i)
                {
                    case 0:
                        placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.image1);
                        break;
                    case 1:
                        placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.image2);
                        break;
                    case 2:
                        placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.image3);
                        break;
                    case 3:
                        placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.image4);
                        break;
                    case 4:
                        placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.image5);
                        break;
                    case 5:
                        placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.image6);
                        break;
                    case 6:
                        placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.image7);
                        break;
                    case 7:
                        placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.image8);
                        break;
                }
                imageBitmaps[i] = placeholder;
            }

            //get the styling attributes
            TypedArray styleAttrs = galleryContext.obtainStyledAttributes(R.styleable.PicGallery);

            //get the background resource
            defaultItemBackground = styleAttrs.getResourceId(R.styleable.PicGallery_android_galleryItemBackground, 0);

            //recycle attributes
            styleAttrs.recycle();
        }

        //return number of data items i.e. bitmap images
        @Override
        public int getCount() {
            return imageBitmaps.length;
        }

        //return item at specified position
        @Override
        public Object getItem(int position) {
            return position;
        }

        //return item ID at specified position
        @Override
        public long getItemId(int position) {
            return position;
        }

        //return view at specified position for use in gallery
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //create the view
            ImageView imageView = new ImageView(galleryContext);
            //specify the bitmap at this position in the array
            imageView.setImageBitmap(imageBitmaps[position]);
            // set layout options
            imageView.setLayoutParams(new Gallery.LayoutParams(300,200));
            //scale type within view area
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundResource(defaultItemBackground);
            //return the view
            return imageView;
        }

        //method for adding a new bitmap
        public void addPic(Bitmap newPic)
        {
            imageBitmaps[currentPic]=newPic;
        }

        //retrieve bitmap at specified position
        public Bitmap getPic(int posn)
        {
            return imageBitmaps[posn];
        }
    }

}
