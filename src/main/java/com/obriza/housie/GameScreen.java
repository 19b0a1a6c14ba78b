/*
 * Runs a housie number caller: each press of the draw button, or each tick of a self-reposting
 * Handler task in auto mode, picks a number from 1 to 90, shows it, optionally speaks it and
 * records it in randomno. buildGrid then rebuilds the 90-cell grid from that vector, marking the
 * numbers already drawn. The fields auto, audio, sec, play and flag are shared by the settings
 * dialog, the draw button and the restart prompt. flag 107 lets the auto task repost itself, and
 * 108 makes it stop. Text-to-speech stays null, and draws stay silent, until the data check
 * activity returns a pass.
 */
package com.obriza.housie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

public class GameScreen extends Activity implements TextToSpeech.OnInitListener {

	private Dialog dialog;
	private Boolean auto = false;
	private Boolean audio = true;
	/**
	 * 107 lets the posted auto-play task repost itself after each draw; 108 makes it stop after
	 * its current draw.
	 */
	int flag = 107;
	/**
	 * Milliseconds between auto draws, taken from sec times 1000, so the default "4" gives 4000.
	 */
	private long delay;
	/**
	 * Seconds as text; while auto is on, the settings dialog only closes when this parses to 4
	 * through 20.
	 */
	private String sec = "4";
	/**
	 * "pause" while no auto task runs and "play" while one repeats; each draw-button press in auto
	 * mode flips it.
	 */
	private String play = "pause";
	private GridView gridView;
	private ArrayList<HashMap<String,String>> alist;
	private HashMap<String,String> hmap;
	private ImageButton refresh,getit,settings;
	private TextView gstvlastno,thenois;
	private AlertDialog alertDialog;
	/**
	 * Numbers drawn so far, in draw order and without repeats; a size of 90 means every number is
	 * out.
	 */
	private Vector<Integer> randomno;
	private Handler h = new Handler();
	/**
	 * The auto task stores itself here on each run, so removeCallbacks(r) can cancel its pending
	 * repost.
	 */
	Runnable r;
	private TextToSpeech tts;
	private int MY_DATA_CHECK_CODE = 0;
	private InterstitialAd interstitial;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamescreen);

		// gstvlastno is still unset here, but randomno is empty, so buildGrid never reaches the
		// line that writes to it.
		newGame();

		// View references
		gstvlastno = findViewById(R.id.gstvlastno);
		refresh = findViewById(R.id.gsbtnrefresh);
		settings = findViewById(R.id.gsbtnsettings);

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Auto play stops before the prompt appears, so choosing Cancel leaves the game
				// paused.
				flag = 108;
				stopAutoPlay();
				promptNewGame("Restart","To Restart the Game press OK",2);
			}
		});

		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settings_dialog();
			}
		});
		Intent checkIntent = new Intent();

		//specify check TTS action
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

		//start the checking intent
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

		loadInterstitial();
	
	}

	public void loadInterstitial() {
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(AD_UNIT_ID);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		
	}

	public void displayInterstitial() {
		// An ad shows only if loading has finished; promptNewGame loads the next one after each
		// confirmed restart.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
		
	}
	/** Stops auto-play as a pause does: no pending draw, and the play icon shows. */
	private void stopAutoPlay() {
		h.removeCallbacks(r);
		play = "pause";
		// getit is set by newGame, which onCreate runs before any listener can call this.
		getit.setImageResource(android.R.drawable.ic_media_play);
	}

	private void newGame()
	{
		// Instantiate the views 
		getit = findViewById(R.id.gsbtngetit);
		thenois = findViewById(R.id.gstvthenumbersis);
		gridView = findViewById(R.id.gsgvnumbers);
		
		// A fresh vector is what resets the game; buildGrid then shows all 90 cells unmarked.
		randomno = new Vector<Integer>();
		buildGrid();
		getit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{  
				flag = 107;
				autoPlay: if (auto)
				{
					delay = Integer.parseInt(sec)*1000;

					if (play.equals("pause"))
					{

						play = "play";
						getit.setBackgroundResource(R.drawable.cblak);
						getit.setImageResource(android.R.drawable.ic_media_pause);

						flag=107;
						// Posted with no delay so the first number comes at once; later runs
						// repost after delay while flag is 107.
						h.postDelayed(new Runnable() {
							@Override
							public void run() 
							{   				

								drawNumber();				 
								r=this;
								if (flag==107){
									h.postDelayed(r, delay);}
							}
						}, 0);

						break autoPlay;
					}
					// Reached only when play was "play": a second press pauses, and removing r
					// cancels the pending repost.
					play = "pause"; 
					getit.setBackgroundResource(R.drawable.cblak);
					getit.setImageResource(android.R.drawable.ic_media_play);
					flag = 108;				
					h.removeCallbacks(r);
				}

				else
				{
					// Auto-play may have been switched off while it ran.
					stopAutoPlay();
					// Manual mode draws exactly one number per press.
					drawNumber();

				}			

			}


			private void drawNumber() 
			{
				Random rand = new Random();
				// nextInt(90) gives 0 to 89, so the result is 1 to 90.
				int randomNu = rand.nextInt(90) + 1;
				thenois.setText(null);
				thenois.setText(""+randomNu);
				if (audio & randomNu>0 & tts!=null)
				{
					// Stopping first and flushing the queue cuts off a number still being spoken
					// when a new one arrives.
					tts.stop();
					tts.setLanguage(Locale.ENGLISH);  //to set language
					tts.setPitch(1.3f);        //to set pitch
					tts.speak(""+randomNu,TextToSpeech.QUEUE_FLUSH, null);   //to speak text

				}
				if (randomno.size()!=0)
				{
					// -1 means the number has not been drawn yet, so it is recorded and the grid
					// is rebuilt.
					if (randomno.lastIndexOf(randomNu)==-1 )//itemnotfound
					{
						thenois.setVisibility(thenois.VISIBLE);
						randomno.add(randomNu);
						buildGrid();
						// The loop leaves gstvlastno showing the final element, which is the
						// newest draw.
						for (int j=0;j<randomno.size();++j )
						{
							gstvlastno.setText(""+randomno.get(j));
						}

					}
					else
					{
						// A repeat is redrawn recursively until an unused number comes up; with 89
						// drawn, each try has a 1 in 90 chance.
						if (randomno.size()<90)
						{						

							drawNumber();
							thenois.setVisibility(thenois.VISIBLE);
						}
						else
						{
							// With all 90 drawn, every pick is a repeat, so the game ends on the
							// press after the 90th number.
							flag = 108;
							stopAutoPlay();
							thenois.setVisibility(thenois.INVISIBLE);
							promptNewGame("Game Over","To start new Game press OK",2);

						}

					}
				}
				else 
				{
					randomno.add(randomNu);
					buildGrid();
					thenois.setVisibility(thenois.VISIBLE);
				}
			}


		});
		thenois.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the big number hides it until the next draw shows it again.
				thenois.setVisibility(thenois.INVISIBLE);
			}



		});
	}

	public void settings_dialog()
	{
		dialog = new Dialog(this,R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_picker);		
		// The dialog cannot be cancelled, so only the OK handler can close it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		final EditText edt;
		edt = dialog.findViewById(R.id.editText1);
		edt.setVisibility(View.INVISIBLE);
		Switch mySwitch1 = dialog.findViewById(R.id.switch1);
		// Both switches start from the current fields and write to them at once, before OK is
		// pressed.
		mySwitch1.setChecked(audio);

		mySwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked)
				{
					audio = true;
				}
				else
				{
					audio = false;
				}
			}});



		Switch mySwitch2 = dialog.findViewById(R.id.switch2);
		mySwitch2.setChecked(auto);
		// When auto is already on, the seconds box opens showing the current sec.
		if (auto){
			auto = true;
			edt.setVisibility(View.VISIBLE);
			edt.setText(sec); 
			edt.requestFocus();
			}
		else {auto = false;edt.setVisibility(View.INVISIBLE);}
		
		mySwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked)
				{

					auto = true;
					edt.setVisibility(View.VISIBLE);
					edt.setText(sec);
					edt.requestFocus();
				}
				else
				{
					auto = false;
					edt.setVisibility(View.INVISIBLE);
				}
			}});

		Button cp_ok = dialog.findViewById(R.id.cp_b_set);
		dialog.show();
		cp_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					if (auto){
						// sec is stored before it is checked, so a rejected entry stays in sec
						// while the dialog remains open.
						sec=edt.getText().toString(); 

						// non-numeric input counts as out of range
						int seconds;
						try {
							seconds = Integer.parseInt(sec);
						} catch (NumberFormatException e) {
							seconds = 0;
						}

						// For example "3", or "abc" which counts as 0, shows the toast and keeps
						// the dialog open; "10" closes it.
						if (seconds>=4 && seconds<=20 )
						{


							dialog.dismiss();

						}
						else
						{
							Toast.makeText(GameScreen.this,"It must be between 4 to 20 seconds", Toast.LENGTH_LONG).show();

						}

					}

					else	
					{
						dialog.dismiss();
					}

			}
		});
	}


/**
 * Rebuilds 90 maps: key "1" holds the marker drawable id as text for drawn numbers, and key "2"
 * holds the number; SimpleAdapter binds them to item_text and item_text2.
 */
private void buildGrid()
{ 
	{
		// Index i holds i+1, so cells follow the numbers in order.
		int[] numbers = { 1,  2,  3,  4,  5,  6,  7,  8,  9,  10, 11 ,12 ,13,  14,  15,  16, 17,
				18,  19,  20, 21, 22,  23,  24,  25,  26,  27,  28, 29,  30,  31,  32,  33,  34,
				35,  36,  37,  38,  39,  40, 41,  42,  43,  44,  45,  46,  47,  48,  49,  50,
				51,  52,  53,  54,  55,  56, 57,  58,  59,  60,  61,  62,  63,  64,  65,  66,
				67,  68,  69,  70,  71, 72,  73,  74,  75,  76,  77, 78,  79,  80,  81,  82,
				83,  84,  85,  86,  87,  88, 89,  90};

		alist=new ArrayList<HashMap<String,String>>();

		for (int i=0;i<numbers.length;i++)
		{
			hmap=new HashMap<String, String>();

				for (int j=0;j<randomno.size();++j )
				{

					if (randomno.get(j)==numbers[i])
					{	hmap.put("1", ""+R.drawable.marker);                    
					// The outer loop runs upward, so this leaves the largest drawn number shown;
					// drawNumber's new-number branch then replaces it with the newest draw.
					gstvlastno.setText(""+randomno.get(j));

					}

				}        

			hmap.put("2",""+numbers[i]);
			alist.add(hmap);

		}

		String[] from={"1","2"};  
		int[] to={R.id.item_text,R.id.item_text2};
		SimpleAdapter simadp=new SimpleAdapter(this.getBaseContext(), alist, R.layout.row_grid, from, to);

		gridView.setAdapter(simadp);

	}
}
	/**
	 * On OK, any auto task is cancelled, the button and labels are reset, a ready ad is shown, a
	 * new game starts for mode 1 or 2, and the next ad begins loading; Cancel only closes the
	 * dialog and keeps the current draws.
	 */
	public void promptNewGame(String title,String message,final int mode)
	{
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton2("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				h.removeCallbacks(r);          
				thenois.setVisibility(thenois.INVISIBLE);
				getit.setBackgroundResource(R.drawable.cblak);
				getit.setImageResource(android.R.drawable.ic_media_play);
				play = "pause";
				gstvlastno.setText("");
				displayInterstitial();
				
				if (mode==1)
				{
					newGame();

				}
				else if(mode==2)
				{
					 newGame();
				}
				loadInterstitial();
			}
		});
		alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();

	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == MY_DATA_CHECK_CODE) {
                // On a pass, tts is built with this activity as its init listener, so onInit
                // reports the result. Otherwise the install screen opens and tts stays null.
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
                    //the user has the necessary data - create the TTS
                    tts = new TextToSpeech(this, this);
                else {
                    //no data - install it now
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            }
	 }

	@Override
	protected void onDestroy() {
		// Removing every callback stops the auto task, so it cannot draw after the activity is
		// destroyed.
		h.removeCallbacksAndMessages(null);
		if (tts != null)
			tts.shutdown();
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {

		// Only these two statuses show a message; any other status is ignored.
		if (status == TextToSpeech.SUCCESS) {
			Toast.makeText(GameScreen.this, "Text-To-Speech engine is initialized", Toast.LENGTH_LONG).show();
		}
		else if (status == TextToSpeech.ERROR) {
			Toast.makeText(GameScreen.this, "Error occurred while initializing Text-To-Speech engine", Toast.LENGTH_LONG).show();
		}

	}
}
