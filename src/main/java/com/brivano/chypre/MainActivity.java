/*
 * Runs a radio player screen that switches between list, detail, search, liked, add,
 * stream-update, timer and privacy views inside one activity by resizing and hiding blocks rather
 * than opening new screens. onCreate binds the views, builds the helpers (Menu, the pages,
 * GestionRadio, ListViewRadio, MyPlayer, two broadcast receivers) and wires their callbacks into
 * stopRadio, playRadio and refreshAffichage. Those callbacks change shared state: the current
 * radio and playback state in mGestionRadio, the menu's active page, and the
 * isBuffering/incrementBuff pair. refreshAffichage then redraws the blocks from that state. Two
 * AsyncTasks post a new radio or a logo upload through WsApi and share the mProgressDialog field.
 */
package com.brivano.chypre;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.haapps.objet.Campagne;
import com.radios.radiolib.layout.FlowLayout;
import com.radios.radiolib.mediation.Mediation;
import com.radios.radiolib.objet.UneRadioModel;
import com.radios.radiolib.utils.MyReceiverAnswer;
import com.radios.radiolib.utils.MyReceiverHeadset;
import com.squareup.picasso.Picasso;
import com.brivano.adapter.ListViewRadio;
import com.brivano.chypre.include.Menu;
import com.brivano.chypre.include.PageDownloadApp;
import com.brivano.chypre.include.PagePrivacy;
import com.brivano.chypre.include.PageTimer;
import com.brivano.objet.Categorie;
import com.brivano.objet.JsonData;
import com.brivano.objet.JsonDataNeedsPageAjoutRadio;
import com.brivano.objet.JsonDataRetourPageAjout;
import com.brivano.objet.Pays;
import com.brivano.objet.UneRadio;
import com.brivano.utils.Bdd;
import com.brivano.utils.BddParam;
import com.brivano.utils.GestionRadio;
import com.brivano.utils.MyPlayer;
import com.brivano.utils.WrapperMajStream;
import com.brivano.utils.WsApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {
	
	public static final String MY_FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";

    /**
     * Caches one analytics tracker per TrackerName so getTracker builds each tracker at most once
     * for this activity instance.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    
    // Main
    private View includeBlockPageAjouter,includeBlockDetailLecture,includeBarBuffering,includeBlockDetailLectureTitreEtDl,includeBarInputSearch;
	private ListViewRadio myListViewRadio;
	private MyPlayer player;
	private AudioManager mAudio;
	private ProgressDialog mProgressDialog;
	private MyReceiverHeadset mMyReceiverHeadset;
	private EditText etPageAjoutNom,etPageAjoutSite,etPageAjoutFlux,etPageAjoutImage,etBarInputSearchText;
	private Button bPageAjoutAjouter,bt_detail_go_to_maj_flux;
	private Spinner sPageAjoutPaysCat;
	private ImageView ivBlockDetailLectureBtCroixFermer,ivBlockDetailLectureAddLogo,ivBlockDetailLogo,ivBarInputSearchEffacer;
	private SeekBar sbBlockDetailLectureVolume;
	private InputMethodManager imm;
	private GestionRadio mGestionRadio;
	private TextView tvBlockDetailLectureTitreMusique,tvBarBufferingValue;
	private RecyclerView gvListRadio;
	private LinearLayout llPasDeFav;
	private ImageView ivBlockDetailLectureBtPlayPause,ivBlockDetailLectureImgLiked,ivBlockDetailLectureBtLike,ivBlockDetailLectureBtPartager,ivBlockDetailLectureBtGooglePlus,ivBlockDetailLectureBtRemoveAds;
	private TextView tvBlockDetailLectureNomRadio,tvBlockDetailLectureNbLike,tvBlockDetailLectureNomCategorieAdd,tvBlockDetailLectureNomCategorie1,tvBlockDetailLectureNomCategorie2,tvBlockDetailLectureNomCategorie3;
	private FlowLayout llBlockDetailLectureCats;
	private RelativeLayout rlBlockDetailBlockLogo,rvBlockDetailAddLogo,llMainAdTop,llMainAdMiddle,llMainAdBottom;
	
	Menu menu;
	
	// Timer
	PageTimer pageTimer;
	
	// Privacy
	PagePrivacy pagePrivacy;
	
	// Splash update app
	PageDownloadApp pageDownloadApp;
    
    /**
     * Launch counter read from BddParam after it is incremented in onCreate; it drives the rating
     * prompt rule and hides the rating button while below 2.
     */
    int nbLaunch;
    /**
     * Drives the self-rescheduling 120 ms ticker started at the end of onCreate; onDestroy clears
     * it with removeCallbacksAndMessages(null).
     */
    Handler handlerBuffering = new Handler();
    /**
     * Displayed buffering percentage, advanced by the ticker rather than taken from the player; it
     * is reset to 0 whenever buffering starts or ends and by stopRadio.
     */
    int incrementBuff = 0;
	
	// Answer
	private MyReceiverAnswer mMyReceiverAnswer;
	
	
	// Params
	private BddParam mParam;
	
	// Modele page ajout
	JsonDataNeedsPageAjoutRadio jDataPA; 
	
	// Refresh List swipe
	SwipeRefreshLayout swipe;
	
	// Receivers
	private boolean isReceiverHeadsetRegistered = false;
	/**
	 * These flags keep receiver registration balanced: onCreate registers and sets them, onPause
	 * unregisters only when set, and onResume registers only when clear, so each receiver is never
	 * registered twice or unregistered while not registered (unregisterReceiver throws in that
	 * case).
	 */
	private boolean isReceiverAnswerRegistered = false;
	/**
	 * Shared by the player buffering callback, the ticker, stopRadio and refreshAffichage; the
	 * buffering bar shows only while this is true on the detail page with state 1.
	 */
	private boolean isBuffering = false;


	@Override
    protected void attachBaseContext(Context base) {
       super.attachBaseContext(base);
       // Installs the secondary dex files as soon as the base context exists, before onCreate
       // loads classes that may live in them.
       MultiDex.install(this);
    }

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// This
		super.onCreate(savedInstanceState);
		// The view lookups below all depend on this layout; the include blocks are searched first
		// and their children looked up inside them, because several includes reuse the same child
		// ids.
		setContentView(R.layout.activity_main);
		
		// Google analytics start
	    Tracker t = getTracker(TrackerName.APP_TRACKER);
		// Sends one screen-view hit per onCreate, so a rotation or recreation counts as another
		// view.
		t.setScreenName("Ecran principal");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Lier les views
		// - bloc pub	
		includeBlockPageAjouter = findViewById(R.id.include_block_page_ajouter);
		llMainAdTop = (RelativeLayout)findViewById(R.id.main_ad_top);
		llMainAdMiddle = (RelativeLayout)findViewById(R.id.main_ad_middle);
		llMainAdBottom = (RelativeLayout)findViewById(R.id.main_ad_bottom);
		
		// - bloc lecture	
		includeBlockDetailLecture = findViewById(R.id.include_block_detail_lecture);
	    includeBlockDetailLectureTitreEtDl = includeBlockDetailLecture.findViewById(R.id.rl_blockTitreEtDl);
	    
		sbBlockDetailLectureVolume = (SeekBar)includeBlockDetailLecture.findViewById(R.id.seekBar_volume);
	    ivBlockDetailLectureBtCroixFermer = (ImageView)includeBlockDetailLecture.findViewById(R.id.imageView_btCroixFermer);
	    ivBlockDetailLectureAddLogo = (ImageView)includeBlockDetailLecture.findViewById(R.id.imageView_btAjoutLogo);
	    ivBlockDetailLogo = (ImageView)includeBlockDetailLecture.findViewById(R.id.imageView_logo);
	    rlBlockDetailBlockLogo = (RelativeLayout)includeBlockDetailLecture.findViewById(R.id.rl_logo);
	    llBlockDetailLectureCats = (FlowLayout)includeBlockDetailLecture.findViewById(R.id.ll_cats);
	    rvBlockDetailAddLogo = (RelativeLayout)includeBlockDetailLecture.findViewById(R.id.rv_block_add_logo);
		
	    ivBlockDetailLectureImgLiked = (ImageView)includeBlockDetailLecture.findViewById(R.id.imageView_liked);
	    ivBlockDetailLectureBtPartager = (ImageView)includeBlockDetailLecture.findViewById(R.id.imageView_btPartager);
	    ivBlockDetailLectureBtLike = (ImageView)includeBlockDetailLecture.findViewById(R.id.imageView_btLike);
		ivBlockDetailLectureBtPlayPause = (ImageView)includeBlockDetailLecture.findViewById(R.id.imageView_btPlayPause);
		ivBlockDetailLectureBtGooglePlus = (ImageView)includeBlockDetailLecture.findViewById(R.id.imageView_btGooglePlus);
		ivBlockDetailLectureBtRemoveAds = (ImageView)includeBlockDetailLecture.findViewById(R.id.imageView_btRemoveAds);
		
		tvBlockDetailLectureNomRadio = (TextView)includeBlockDetailLecture.findViewById(R.id.textView_nomRadio);
		tvBlockDetailLectureNomCategorie1 = (TextView)includeBlockDetailLecture.findViewById(R.id.textView_nomCategorie1);
		tvBlockDetailLectureNomCategorie2 = (TextView)includeBlockDetailLecture.findViewById(R.id.textView_nomCategorie2);
		tvBlockDetailLectureNomCategorie3 = (TextView)includeBlockDetailLecture.findViewById(R.id.textView_nomCategorie3);
		tvBlockDetailLectureNomCategorieAdd = (TextView)includeBlockDetailLecture.findViewById(R.id.textView_nomCategorieAdd);
		tvBlockDetailLectureNbLike = (TextView)includeBlockDetailLecture.findViewById(R.id.textView_nbLike);
		tvBlockDetailLectureTitreMusique = (TextView)includeBlockDetailLecture.findViewById(R.id.textView_titreMusique);
		
		bt_detail_go_to_maj_flux = (Button)includeBlockDetailLecture.findViewById(R.id.bt_detail_go_to_maj_flux);
		
		// - menu
		menu = new Menu(findViewById(R.id.include_bar_menu_base),this);
		
		// - liste
	    gvListRadio = (RecyclerView)findViewById(R.id.listView_radio);
	    llPasDeFav = (LinearLayout)findViewById(R.id.linearLayoutPasDeFav);
		
		// - barre input search
	    includeBarInputSearch = findViewById(R.id.include_bar_input_search);
		ivBarInputSearchEffacer = (ImageView)includeBarInputSearch.findViewById(R.id.imageView_effacer);
		etBarInputSearchText = (EditText)includeBarInputSearch.findViewById(R.id.editText_text);
		
		// - barre buffering
		includeBarBuffering = findViewById(R.id.include_bar_buffering);
		tvBarBufferingValue = (TextView)includeBarBuffering.findViewById(R.id.textView_valueBuffering);
		
		// - liste swipe refresh
		swipe = ((SwipeRefreshLayout)findViewById(R.id.swipe));
        swipe.setColorSchemeResources(R.color.black, R.color.bleu, R.color.bleu_clair, R.color.bleu_fonce);
        // The list starts in the refreshing state; ListViewRadio receives this same layout in its
        // constructor below.
        swipe.setRefreshing(true);
        
        // - page ajout
        etPageAjoutNom = (EditText)includeBlockPageAjouter.findViewById(R.id.editText_nomRadio);
        etPageAjoutSite = (EditText)includeBlockPageAjouter.findViewById(R.id.editText_urlSite);
        etPageAjoutFlux = (EditText)includeBlockPageAjouter.findViewById(R.id.editText_urlFlux);
    	etPageAjoutImage = (EditText)includeBlockPageAjouter.findViewById(R.id.editText_urlImage);
    	bPageAjoutAjouter = (Button)includeBlockPageAjouter.findViewById(R.id.button_ajouter);
    	sPageAjoutPaysCat = (Spinner)includeBlockPageAjouter.findViewById(R.id.spinner_pays);
		
 		// Police standards
 		final Typeface Lato = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");
 		final Typeface LatoBold = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Bold.ttf");
 		
		// - Page update application
		pageDownloadApp = new PageDownloadApp(findViewById(R.id.include_block_page_update_app), Lato, LatoBold,this);
 		
		// - Page timer
		pageTimer = new PageTimer(findViewById(R.id.include_block_page_timer), Lato, LatoBold, this);
		// The player used by this listener is created later in onCreate; the callbacks run only
		// from user actions on the timer page, after onCreate has finished.
		pageTimer.setOnEventListener(new PageTimer.OnEvent() {
			
			@Override
			public void onValidate(int sec_restantes) {
				// A value of 0 or less leaves any service timer untouched and only navigates away
				// from the timer page.
				if (sec_restantes > 0) {
					player.mService.ActivateTimer(sec_restantes);
				}
				// An internal id of -1 is how the code marks "no current radio", so the user lands
				// on the list instead of an empty detail page.
				UneRadio r = mGestionRadio.getRadioCourante();
				if (r.getIdInterne() != -1) {
					mGestionRadio.addAction();
					menu.setPageActive(Menu.page.DETAIL);
					refreshAffichage();
				} else {
					menu.onEvent.onClickList();
				}
			}
			
			@Override
			public void onCancel() {
				player.mService.DeactivateTimer();
			}
		});
 		
 		
        // The spinner offers categories when the app is typed by country and countries otherwise,
        // matching how remplirSelectPageAjout fills it.
        if (getString(R.string.type_radio).equals("PAYS")) {
        	sPageAjoutPaysCat.setPrompt(getString(R.string.categorie));
        } else {
        	sPageAjoutPaysCat.setPrompt(getString(R.string.pays));
        }
 		
 		// Gestion des polices
 		setTitreEnCoursBlockDetail("", false);
 		tvBlockDetailLectureNomRadio.setTypeface(LatoBold);
 		tvBlockDetailLectureNbLike.setTypeface(LatoBold);
 		tvBlockDetailLectureTitreMusique.setTypeface(LatoBold);
 		bt_detail_go_to_maj_flux.setTypeface(LatoBold);
 		
 		tvBlockDetailLectureNomCategorie1.setTypeface(Lato);
 		tvBlockDetailLectureNomCategorie2.setTypeface(Lato);
 		tvBlockDetailLectureNomCategorie3.setTypeface(Lato);
 		tvBlockDetailLectureNomCategorieAdd.setTypeface(Lato);
 		etBarInputSearchText.setTypeface(Lato);
 		
 		// Recupere le manager pour gerer le son
		mAudio = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		// Initialise la bdd
		Bdd mBdd = new Bdd(this);
        mBdd.open();
        
        // inputManager
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
       
        // Recuperre les dimensions de l'ecran
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
		// Crée les parametres en BDD
        mParam = new BddParam(mBdd.getLink());
        // The count is incremented before it is read, so nbLaunch already includes the current
        // launch.
        mParam.AddNbLaunch();
        nbLaunch = mParam.getNbLaunch();
        
		// Recupere les donnees stockees
        final JsonData jData = mParam.getJsonData();
        jDataPA = mParam.getDataPageAjout();
        
        Drawable ico = null;
        // A missing launcher icon leaves ico null; GestionRadio receives whatever was obtained.
        try {
        	ico = ContextCompat.getDrawable(MainActivity.this, R.mipmap.ic_launcher);
        } catch (Exception e1) {
			e1.printStackTrace();
		}
        myListViewRadio = new ListViewRadio(MainActivity.this,mParam,getString(R.string.type_radio),getString(R.string.code_pays),swipe,((ProgressBar)findViewById(R.id.progressBar_loading_list_radio)));
       
        // GestionRadio reports campaigns, update splashes, readiness and category lists through
        // this listener; campaign and splash handling are skipped once ads are removed.
        GestionRadio.OnGestionRadioListener eventGr = new GestionRadio.OnGestionRadioListener() {
			
			@Override
			public void OnGestionRadioCampagne(Campagne camp) {
				if (!mParam.isAdsRemoved()) {
					myListViewRadio.setCampagne(camp);
				}	
			}

			@Override
			public void OnGestionRadioSplashUpdateApp(String titre,String message,String button,String close,String url,boolean blocked) {
				if (!mParam.isAdsRemoved()) {
					pageDownloadApp.show(titre,message,button,close,url,blocked);
				}	
			}

			@Override
			public void canLoadParam() {
				myListViewRadio.reload();
			}
			
			@Override
			public void reloadListCat(JsonDataNeedsPageAjoutRadio jData) {
				// Replaces the add-page model first so remplirSelectPageAjout rebuilds the spinner
				// from the new countries or categories.
				jDataPA = jData;
				remplirSelectPageAjout();
			}
		};
		// savedInstanceState is handed to GestionRadio here as well as through
		// onRestoreInstanceState, so its state can be rebuilt from the first call.
		mGestionRadio = new GestionRadio(eventGr,mBdd.getLink(),MainActivity.this,savedInstanceState,getString(R.string.code_pays),getString(R.string.type_radio),jData,MainActivity.this,getApplication(),(RelativeLayout)findViewById(R.id.include_cookie_message),LatoBold, ico, getString(R.string.app_name),jDataPA);
		
		// - Page privacy
		pagePrivacy = new PagePrivacy(findViewById(R.id.include_block_page_privacy), Lato, LatoBold,mGestionRadio.api);
		pagePrivacy.setOnEventListener(new PagePrivacy.OnEvent() {
			
			@Override
			public void wantClose() {
				menu.onEvent.onClickList();
			}
		});
		
		
		myListViewRadio.setOnEventListener(new ListViewRadio.OnEventRecycleView() {
			
			@Override
			public void onClickRadio(UneRadio r) {
				
				// Enregistre une action pas au click pas forcement sur une radio
				mGestionRadio.addAction();
				
				// Ferme le clavier
				imm.hideSoftInputFromWindow(etBarInputSearchText.getWindowToken(), 0); 
				
				// List items carrying a Campagne are ads and start no playback.
				if (r.getCampagne() == null) {
					
	    			// Etats 2 et 3 : pas de lecture en cours
	    			int etat = mGestionRadio.getEtatCourant();
	    			// Tapping the radio that is currently playing stops it; any other tap, or a
	    			// tap while the state is 2 or 3, which the code treats as not playing, starts
	    			// the tapped radio.
	    			if (etat != 2 && etat != 3 && r.getIdInterne() == mGestionRadio.getRadioCourante().getIdInterne()) {
	    				stopRadio(true);
	    			} else {
	    				playRadio(r);
	    			}
	    		}
			}
			
			@Override
			public void onLongClickRadio(UneRadio r) {
				// A long press toggles the like and refreshes both the list row and the detail
				// block.
				mGestionRadio.setLikeRevert(r);
				myListViewRadio.notifyDataSetChanged();
				refreshAffichage();
			}


			@Override
			public void OnGetData(JsonData data) {
				if (mGestionRadio != null) {
					// Ad settings and the liked count are refreshed from each new list payload;
					// the mGestionRadio check covers payloads arriving before the constructor
					// above has returned.
					mGestionRadio.initGestionPub(data.PARAMETRES);
					mGestionRadio.setNbLiked(data.NB_RADIOS_LIKED);
					menu.setNbLike(data.NB_RADIOS_LIKED);
				}
				refreshAffichage();
			}
			
		});
		
		// Init select page ajout
		remplirSelectPageAjout();
		
		
		/*|-------------------------------------------------------------|*/
		/*|---------------------			Actions			---------------|*/
		/*|-------------------------------------------------------------|*/
		// Action click sur page ajout ajouter
		bPageAjoutAjouter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation runs first and marks invalid fields red, so nothing is sent for an
				// empty name or a bad stream URL.
				if (checkInputPageAjout()) {
					// The same form serves two pages: AJOUT posts a new radio, any other page (in
					// practice MAJ_FLUX) updates the current radio's stream.
					if (menu.getPageActive().equals(Menu.page.AJOUT)) {
						// Ajoute la radio
						new ajouterRadioToApi().execute("");
					} else {
						
						// Maj stream
						new WrapperMajStream(MainActivity.this,getString(R.string.type_radio),mParam.getIdentifiant(MainActivity.this)).execute(String.valueOf(mGestionRadio.getRadioCourante().getIdInterne()),etPageAjoutFlux.getText().toString(),etPageAjoutNom.getText().toString());
						
						// Modifier la radio en cours de lecture
						mGestionRadio.getRadioCourante().setUrl(etPageAjoutFlux.getText().toString());
						mGestionRadio.getRadioCourante().setNom(etPageAjoutNom.getText().toString());
						
						// Bascule lecture / arret
						togglePlayStop();
						
						// Vides les inputs
						etPageAjoutFlux.setText("");
						etPageAjoutNom.setText("");
						
						// Activer la page detail
						menu.setPageActive(Menu.page.DETAIL);
						
						refreshAffichage();
					}
				}
			}
		});
 		
 		
		// Actions sur search barre
		etBarInputSearchText.setText(mParam.getSearchText());
		// The saved search text is restored above before the TextWatcher is attached, so restoring
		// it does not trigger a list reload.
		etBarInputSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {       
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		       if ( (actionId == EditorInfo.IME_ACTION_SEARCH ||
		        		actionId == EditorInfo.IME_ACTION_DONE)) {
		       
		    	   //Hide Keyboard
		           imm.hideSoftInputFromWindow(etBarInputSearchText.getWindowToken(), 0); 
		           
		           // Run search
		           runSearch();
		       }
			// Returning false lets the IME still apply its default handling for the action.
			return false;
		    }
		});
 		
		// afterTextChanged reloads the list on every edit, including programmatic setText calls
		// such as the one in clearRecherche.
		etBarInputSearchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				runSearch();
			}
		});
		
		// ADD CAT PERSO FOR RADIO EN COURS
		tvBlockDetailLectureNomCategorieAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectCatForRadio();
				
				mGestionRadio.addAction();
			}
		});

		// PARTAGER
		ivBlockDetailLectureBtPartager.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		        // NEW_TASK lets the chooser start apart from this activity's task.
		        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        shareIntent.setType("text/plain");
		        // The shared text fills the string resource with the current radio name and the
		        // app name, then appends the app URL after a space.
		        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_share_application,mGestionRadio.getRadioCourante().getNom(),getString(R.string.app_name)) + " " + getString(R.string.url_app));
		        startActivity(shareIntent);
		   }

		});
		
		// Gestion bouton croix barre search
		ivBarInputSearchEffacer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also triggers the TextWatcher, which runs its own reload with
				// an empty query.
				etBarInputSearchText.setText("");
				if (myListViewRadio != null) {
					myListViewRadio.reload("");
				}
			}
		});
		
		// Gestion du menu
		menu.setOnEventListener(new Menu.OnEvent() {
			
			@Override
			public void onClickList() {
				// Enregistre une action
				mGestionRadio.addAction();
				
				// Menu pages are only state; refreshAffichage must run after setPageActive for the
				// visible blocks to change.
				menu.setPageActive(Menu.page.LIST_RADIO);
				refreshAffichage();
				
				imm.hideSoftInputFromWindow(etBarInputSearchText.getWindowToken(), 0);
			}
			
			@Override
			public void onClickDetail() {
				// Falls back to onClickList when no radio is current (internal id -1), so the
				// detail page is never shown empty.
				UneRadio r = mGestionRadio.getRadioCourante();
				if (r.getIdInterne() != -1) {
					mGestionRadio.addAction();
					menu.setPageActive(Menu.page.DETAIL);
					refreshAffichage();
				} else {
					// Aucune radio en cours : retour a la liste
					onClickList();
				}
				
				//Hide Keyboard
				imm.hideSoftInputFromWindow(etBarInputSearchText.getWindowToken(), 0);
			} 
			
			@Override
			public void onClickLiked() {
				// Enregistre une action
				mGestionRadio.addAction();
				refreshAffichage();
				
				imm.hideSoftInputFromWindow(etBarInputSearchText.getWindowToken(), 0);
			}

			@Override
			public void onClickTimer() {
				// Enregistre une action
				mGestionRadio.addAction();
				refreshAffichage();
				
				imm.hideSoftInputFromWindow(etBarInputSearchText.getWindowToken(), 0);
			}
			
			@Override
			public void onClickAjouter() {
				// Enregistre une action
				mGestionRadio.addAction();
				refreshAffichage();
				
				imm.hideSoftInputFromWindow(etBarInputSearchText.getWindowToken(), 0);
			}
			
			@Override
			public void onClickSearch() {
				// Enregistre une action
				mGestionRadio.addAction();
				
				// Search always covers the full list, so the liked-only filter is turned off
				// before the keyboard opens.
				myListViewRadio.disableFiltreLiked();
    			// SHOW_FORCED keeps the keyboard visible even though the window's soft input mode
    			// is set to always hidden in onCreate.
    			imm.toggleSoftInputFromWindow(etBarInputSearchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    			etBarInputSearchText.requestFocus();
    			refreshAffichage();
			}
			
			@Override
			public void onClickPrivacy() {
				// Enregistre une action
				mGestionRadio.addAction();
				refreshAffichage();
				
				imm.hideSoftInputFromWindow(etBarInputSearchText.getWindowToken(), 0);
			}
			
			@Override
			public void haveToRefreshListRadio(Menu.page newPage) {
				// Refresh liste radio
				if (newPage == Menu.page.LIST_RADIO) {
		    		// Switching to the list or liked page also clears any search; switching to
		    		// search reloads with the current text, and other pages leave the list as it
		    		// is.
		    		myListViewRadio.disableFiltreLiked();	
		    		clearRecherche();
		    	} else if (newPage == Menu.page.LIKED) {
		    		myListViewRadio.enableFiltreLiked();
		    		clearRecherche();
		    	} else if (newPage == Menu.page.SEARCH) {
		    		myListViewRadio.reload(etBarInputSearchText.getText().toString());
		    	}
				
				// Tells the adapter whether a list-type page (list or liked) is active after the
				// change.
				myListViewRadio.setIsInList(isInList());
			}
		});

		
		// LIKE BT
		ivBlockDetailLectureBtLike.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	mGestionRadio.addAction();
		    	LikeRadio();
		    }

		});
		
		// PLAY/PAUSE
		ivBlockDetailLectureBtPlayPause.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	mGestionRadio.addAction();
		    	togglePlayStop();
		    	refreshAffichage();
		    }
		});
		
		// GOOGLE PLUS BT
		ivBlockDetailLectureBtGooglePlus.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	showRating();
		    }
		});	
		// Remove ads
		ivBlockDetailLectureBtRemoveAds.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    }
		});
		// The remove-ads button is hidden right after its listener is attached.
		ivBlockDetailLectureBtRemoveAds.setVisibility(View.GONE);
		
		// CROIX FERMER DETAIL
		ivBlockDetailLectureBtCroixFermer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopper la lecture
				stopRadio(true);
				
				// Closing the detail view stops playback and returns to search when a query is
				// present, otherwise to the full list.
				if (etBarInputSearchText.getText().toString().equals("")) {
					// Changer de page => liste
					menu.setPageActive(Menu.page.LIST_RADIO);
				} else {
					menu.setPageActive(Menu.page.SEARCH);
				}
				
				refreshAffichage();
				
				// Enregistre une action
				mGestionRadio.addAction();
			}
		});
			
		// OPEN PAGE AJOUT LOGO
		ivBlockDetailLectureAddLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("DEBUG","ici");
				showAlertUploadLogo();
			}
		});	
		
		// The seek bar starts at the current music stream volume converted to its own scale.
		sbBlockDetailLectureVolume.setProgress(getVolumeVolumeToSeek(mAudio.getStreamVolume(AudioManager.STREAM_MUSIC)));
		sbBlockDetailLectureVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for programmatic changes too, since fromUser is ignored; flag 0 sets the
				// volume without showing the system volume UI.
				mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, getVolumeSeekToVolume(sbBlockDetailLectureVolume.getProgress()), 0);
			}
		});	
		
		// A saved search opens the search page; a liked filter checked after InitListRadio can
		// still override this with the liked page.
		if (!mParam.getSearchText().equals("")) {
			menu.setPageActive(Menu.page.SEARCH);
		}
		
		// On refresh la liste
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		        @Override
		        public void onRefresh() {
		            // Pull-to-refresh reloads with the current search text, so a refresh keeps the
		            // active query.
		            runSearch();
		        }
		    }
		);
		
		/*|-------------------------------------------------------------|*/
		/*|---------------------		Services			 ---------------|*/
		/*|-------------------------------------------------------------|*/
		player = new MyPlayer(MainActivity.this);
		// Service event listener
		player.SetOnPlayerListener(new MyPlayer.OnPlayerListener() {

			@Override
			public void OnPlayerNextAsked() {
				// Next and previous requests come from the player; a failure to find or play a
				// neighbour is only logged.
				try {
					UneRadio r = myListViewRadio.getNextRadio();
					playRadio(r);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnPlayerPreviousAsked() {
				try {
					UneRadio r = myListViewRadio.getPreviousRadio();
					playRadio(r);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnPlayerPlayListener() {
				// Reaching playback clears the buffering display so the buffering bar disappears
				// on the next refresh.
				mGestionRadio.setPlay();
				isBuffering = false;
				incrementBuff = 0;
				refreshAffichage();
			}

			@Override
			public void OnPlayerBufferingListener(int value_buffering) {
				// Buffering reports are acted on only while the state is neither 2 nor 0; in those
				// two states a lingering buffering flag is just cleared.
				if (mGestionRadio.getEtatCourant() != 2 && mGestionRadio.getEtatCourant() != 0) {
					// Above 70 the stream counts as playing. For example 85 sets play and clears
					// the label, while 40 enters buffering; the label then shows incrementBuff
					// from the ticker, not the reported 40.
					if (value_buffering > 70) {
						mGestionRadio.setPlay();
						tvBarBufferingValue.setText("");
						if (isBuffering) {
							isBuffering = false;
							incrementBuff = 0;
							refreshAffichage();
						}
					} else {
						if (!isBuffering) {
							isBuffering = true;
							incrementBuff = 0;
							refreshAffichage();
						}
						// Passing null keeps the current radio and only moves the state to
						// buffering.
						mGestionRadio.setBuffering(null);
						tvBarBufferingValue.setText(String.valueOf(incrementBuff) + "%");
					}
					refreshAffichage();
				} else if (isBuffering) {
					isBuffering = false;
					incrementBuff = 0;	
					refreshAffichage();
				}
			}

			@Override
			public void OnPlayerServiceTimerListener(int sec_restantes) {
				// The timer page mirrors the remaining seconds and the menu shows the timer icon
				// while more than 0 remain.
				pageTimer.setSecondesRestantes(sec_restantes);
				
				// - Menu on/off timer
				if (sec_restantes > 0) {
					menu.setTimerOn();
				} else {
					menu.stopTimer();
				}
			}

			@Override
			public void OnPlayerErrorListener(String error) {
				// An empty message shows no toast, but the radio is still stopped.
				if (!error.equals("")) {
					Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
				}
				// The player already failed, so it is not told to stop again; setError comes after
				// stopRadio so the error state replaces the stop state set there.
				stopRadio(false);
				mGestionRadio.setError();
			}

			@Override
			public void OnPlayerTitleChangeListener(String s, boolean isError) {
				setTitreEnCoursBlockDetail(s,isError);
			}

			@Override
			public void OnPlayerInitNotPlayingListener() {
				// Runs when the player starts without a stream; rating checks and category loading
				// happen here rather than in onCreate.
				if (!mParam.isRatingDone()) {
					// The prompt appears when the launch count equals either configured value or
					// is a multiple of the repeat value. For example, a repeat of 5 prompts at
					// launches 5, 10, 15 and so on, until rating is marked done. A repeat of 0 never repeats.
					if (nbLaunch == jData.PARAMETRES.getLIKE_NB_LAUNCH_1() ||
							nbLaunch == jData.PARAMETRES.getLIKE_NB_LAUNCH_2() ||
							(jData.PARAMETRES.getLIKE_NB_LAUNCH_REPEAT() != 0 && nbLaunch % jData.PARAMETRES.getLIKE_NB_LAUNCH_REPEAT() == 0)
							) {
						showRating();
					}
				}
				
				// Chargement de la liste des categories
		    	mGestionRadio.initListCat();
			}

			@Override
			public void OnPlayerInitPlayingListener(UneRadioModel r) {
				// - update gestion radio is needed
				mGestionRadio.setPlayForce();
				// The reported model is mapped to a list radio and adopted only if GestionRadio
				// has no current radio yet.
				mGestionRadio.setRadioCouranteIfNotSet(myListViewRadio.getRadioFromModelRadio(r));
				refreshAffichage();
				
				// - recharge les parametres
				mGestionRadio.initGestionPub(jData.PARAMETRES);
				
				// - recharge la liste
				myListViewRadio.setRadioEnCours(mGestionRadio.getRadioCourante());
				
				// Chargement de la liste des categories
		    	mGestionRadio.initListCat();
			}
			
			@Override
			public void OnPlayerPauseListener() {
				// Pause and service stop come from the player itself, so stopRadio(false) updates
				// the UI and state without calling player.stop.
				stopRadio(false);
			}

			@Override
			public void OnPlayerServiceStopListener() {
				stopRadio(false);
			}

		});
		
		
		// Filtre d'intent ecouteur écouteur os
		mMyReceiverHeadset = new MyReceiverHeadset();
		// The receiver fires on ACTION_HEADSET_PLUG broadcasts; its callback stops playback and
		// the player.
		mMyReceiverHeadset.SetOnEventListener(new MyReceiverHeadset.OnEventListener() {
			
			@Override
			public void OnChangeFocusAudioListener() {
				stopRadio(true);
			}
		});
		
		// Enregistre le receiver
		registerReceiver(mMyReceiverHeadset, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		// Set right after registering so onResume, which runs after onCreate, does not register
		// the same receiver twice.
		isReceiverHeadsetRegistered = true;
		
		
		// Filtre d'intent ecouteur répondre téléphone
		mMyReceiverAnswer = new MyReceiverAnswer();
		mMyReceiverAnswer.SetOnEventListenerAnswer(new MyReceiverAnswer.OnEventListenerAnswer() {
			
			@Override
			public void OnAnswerListener() {
				stopRadio(true);
			}
		});
		
		// Enregistre le receiver
		registerReceiver(mMyReceiverAnswer, new IntentFilter(Intent.ACTION_ANSWER));
		// Same pattern for ACTION_ANSWER: stopping playback when the broadcast arrives.
		isReceiverAnswerRegistered = true;
		
		
		
		// Initialisation de la liste
		InitListRadio();
		
		// Initialisation du menu
		if (myListViewRadio.isFiltreLiked()) {
			// Restores the liked page if the adapter comes back with its liked filter already on.
			menu.setPageActive(Menu.page.LIKED);
		}
		
		// Affichage
		refreshAffichage();
		
		// This ticks every 120 ms until the activity is destroyed. While buffering, it adds 1 to the
		// shown percentage and stops at 100, so reaching 100% takes about 12 s (100 * 120 ms).
		handlerBuffering.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The counter moves only while buffering and stops at 100; the label is rewritten
				// every tick even when the value is unchanged.
				if (MainActivity.this.isBuffering) {
					if (incrementBuff < 100) {
						incrementBuff++;
					}
					tvBarBufferingValue.setText(String.valueOf(incrementBuff) + "%");
				}
				// Reposting itself keeps the ticker alive until onDestroy removes all callbacks.
				handlerBuffering.postDelayed(this, 120);
			}
		}, 120);
		
		bt_detail_go_to_maj_flux.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the shared add form in stream-update mode; refreshAffichage prefills the
				// current radio's name.
				menu.setPageActive(Menu.page.MAJ_FLUX);
				refreshAffichage();
			}
		});
		
		includeBlockDetailLectureTitreEtDl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/*|-------------------------------------------------------------|*/
	/*|---------------------			Functions		 ---------------|*/
	/*|-------------------------------------------------------------|*/
	
	private void runSearch() {
		// Reloads the list with the raw search text, so an empty string reloads without a filter.
		myListViewRadio.reload(etBarInputSearchText.getText().toString());
	}
	
	private boolean isInList() {
		// LIST_RADIO and LIKED are the pages that show the plain list; SEARCH does not count here.
		if (menu.getPageActive() == Menu.page.LIST_RADIO || menu.getPageActive() == Menu.page.LIKED) {
			return true;
		}
		return false;
	}
	
	private void clearRecherche() {
		// This setText runs the TextWatcher reload before the explicit reload below.
		etBarInputSearchText.setText("");
		myListViewRadio.reload("");
		imm.hideSoftInputFromWindow(etBarInputSearchText.getWindowToken(), 0); 
	}
	
	private void stopRadio(boolean stopLecture) {
		// Resets every playing indicator: menu icon, list highlight (an empty UneRadio matches no
		// row) and GestionRadio state.
		menu.stopPlaying();
		myListViewRadio.setRadioEnCours(new UneRadio());
		if (stopLecture) {
			// Skipped when the player itself reported the stop or error, to avoid stopping it
			// twice.
			player.stop();
		}
		mGestionRadio.setStop();
		// Clearing buffering here keeps the ticker from advancing the label after playback ends.
		isBuffering = false;
		incrementBuff = 0;
		
		myListViewRadio.notifyDataSetChanged();
		refreshAffichage();
	}
	
	private void playRadio(UneRadio r) {
		try {
			// Stopping first ends any previous stream before the new one starts buffering.
			stopRadio(true);
			// Marks the radio as buffering before the player starts, so the list and detail show
			// it as the active radio immediately.
			mGestionRadio.setBuffering(r);
			myListViewRadio.setRadioEnCours(r);
			// The player receives the icons for its notification and this activity class.
			player.play(r, R.mipmap.ic_launcher, R.mipmap.pause_bouton, R.mipmap.picto_notification,MainActivity.class);
			menu.setPageActive(Menu.page.DETAIL);	
		} catch (Exception e) {
			mGestionRadio.setError();
			e.printStackTrace();
		}
		// Runs after both success and failure, so the list and detail reflect either the new radio
		// or the error state.
		myListViewRadio.notifyDataSetChanged();
		refreshAffichage();
	}
	
	private void setTitreEnCoursBlockDetail(String titre,boolean isError) {
		// Error mode shows the update-stream button, paints the title block and volume bar red
		// with white text and collapses the volume bar; normal mode restores blue, black text and
		// the bar.
		if (isError) {
			// 	Afficher le bouton recharger le flux
			bt_detail_go_to_maj_flux.setVisibility(View.VISIBLE);
			
			// Ajoute la couleur d'erreur autour
			includeBlockDetailLectureTitreEtDl.setBackgroundResource(R.color.rouge_erreur);
			sbBlockDetailLectureVolume.setBackgroundResource(R.color.rouge_erreur);
			tvBlockDetailLectureTitreMusique.setTextColor(ContextCompat.getColor(this, R.color.blanc));
			
			// cache le seekbar volume
			sbBlockDetailLectureVolume.getLayoutParams().height = 0;
		} else {
			// Cache le bouton recharger le flux
			bt_detail_go_to_maj_flux.setVisibility(View.GONE);
			
			// Remet le fond normal
			includeBlockDetailLectureTitreEtDl.setBackgroundResource(R.color.bleu_clair);
			sbBlockDetailLectureVolume.setBackgroundResource(R.color.bleu_clair);
			tvBlockDetailLectureTitreMusique.setTextColor(ContextCompat.getColor(this, R.color.black));
			
			// montre le seekbar volume
			sbBlockDetailLectureVolume.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		tvBlockDetailLectureTitreMusique.setText(titre);
		// An empty title collapses the title block in either mode; onCreate calls this with an
		// empty title so the block starts hidden.
		if (titre.equals("")) {
			includeBlockDetailLectureTitreEtDl.getLayoutParams().height = 0;
		} else {
			includeBlockDetailLectureTitreEtDl.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
	}

	private int getVolumeSeekToVolume(int seek) {
		// Maps seek bar position to stream volume by scaling with the two maxima, multiplying
		// before dividing to keep integer precision. With a seek max of 100 and a stream max of
		// 15, position 50 gives 50 * 15 / 100 = 7.
		int maxSeek = sbBlockDetailLectureVolume.getMax();
		int maxVolume = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return (seek  * maxVolume / maxSeek);
	}
	
	private int getVolumeVolumeToSeek(int volume) {
		int maxSeek = sbBlockDetailLectureVolume.getMax();
		int maxVolume = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Inverse scaling with truncation, so values do not round-trip exactly: volume 7 with the
		// same maxima gives 7 * 100 / 15 = 46, not 50.
		return (volume  * maxSeek / maxVolume);
	}
	
	/*|-------------------------------------------------------------|*/
	/*			Initialise la liste				          			 */
	/*|-------------------------------------------------------------|*/
	public void InitListRadio(){
		
		// Prepare l'adapt
		gvListRadio.setAdapter(myListViewRadio);
	 
		// Layout defaut
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		// Starts as a single-column list; onConfigurationChanged later switches to a grid.
		gvListRadio.setLayoutManager(mLayoutManager);

	}

	// Gere le click sur les premiers boutons : play / pause / stop
	private void togglePlayStop(){
		UneRadio r = mGestionRadio.getRadioCourante();
		int etat = mGestionRadio.getEtatCourant();
		// Any state other than 2 or 3 counts as playing, so the button stops; in states 2 and 3 it
		// replays the current radio.
		if (etat != 2 && etat != 3) {
			// Stop
			stopRadio(true);
		} else {
			// Play
			try {
				playRadio(r);
				menu.setPageActive(Menu.page.DETAIL);
			} catch (Exception e) {
				mGestionRadio.setError();
				e.printStackTrace();
			}
		}		
		
	}
	
	// To like radio
	private void LikeRadio() {
		// Toggles the like on the current radio, which may also be a row in the list, hence the
		// adapter refresh.
		mGestionRadio.setLikeRevert(mGestionRadio.getRadioCourante());
		
		myListViewRadio.notifyDataSetChanged();
		refreshAffichage();
	}
	
	/**
	 * Rebuilds the visible state from mGestionRadio, the menu page, isBuffering and mParam; call
	 * it after any change to those, since no other code updates these views.
	 */
	private void refreshAffichage() {
		// Radio en cours
		UneRadio r = mGestionRadio.getRadioCourante();
		
		// Affichage bt play / pause right
		int etat = mGestionRadio.getEtatCourant();
		// The same "not 2 or 3 means playing" rule as togglePlayStop decides between the pause and
		// play icons.
		if (etat != 2 && etat != 3) {
			ivBlockDetailLectureBtPlayPause.setImageResource(R.mipmap.pause_bouton);
			menu.setPlaying();
		} else {
			ivBlockDetailLectureBtPlayPause.setImageResource(R.mipmap.play_blanc_bouton);
			menu.stopPlaying();
		}
		
		// Dans le cas du like
		menu.setNbLike(mGestionRadio.getNbLiked());
		
		// Si les pubs sont definie pour ne pas etre affichees en liste
		if ((!mParam.getJsonData().PARAMETRES.isBANNER_SOUS_LIST_ENABLED() && (menu.getPageActive().equals(Menu.page.SEARCH) || menu.getPageActive().equals(Menu.page.LIST_RADIO) || menu.getPageActive().equals(Menu.page.LIKED)))) {
			// When banners are disabled under the list, all three ad slots collapse on list-type
			// pages (search, list, liked).
			llMainAdBottom.getLayoutParams().height = 0;
			llMainAdMiddle.getLayoutParams().height = 0;
			llMainAdTop.getLayoutParams().height = 0;
		} else if (mGestionRadio.getJsonData().PARAMETRES.getREGIE_BANNER().equals("MMEDIA")) {
			// With the MMEDIA provider only one slot is sized, chosen by the configured position
			// and only if that slot already holds an ad view; BOTTOM is the fallback for any other
			// position.
			if (mGestionRadio.getJsonData().PARAMETRES.getBANNIERE_POSITION().equals("TOP") && llMainAdTop.getChildCount() > 0) {
				llMainAdTop.getLayoutParams().height = Mediation.calculHeightBan(this);
			} else if (mGestionRadio.getJsonData().PARAMETRES.getBANNIERE_POSITION().equals("MIDDLE") && llMainAdMiddle.getChildCount() > 0) {
				llMainAdMiddle.getLayoutParams().height = Mediation.calculHeightBan(this);
			} else if (llMainAdBottom.getChildCount() > 0) {
				llMainAdBottom.getLayoutParams().height = Mediation.calculHeightBan(this);
			}	
		} else {
			// Any other provider lets all three slots size to their content.
			llMainAdTop.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			llMainAdMiddle.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			llMainAdBottom.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		

		// Invalidated after the height changes so the slots redraw.
		llMainAdBottom.invalidate();
		llMainAdMiddle.invalidate();
		llMainAdTop.invalidate();
		
		// Affichage barre buffering
		if (r.getIdInterne() != -1) {
			// The buffering bar needs a current radio, the buffering flag, the detail page and
			// state 1 all at once; any other combination collapses it.
			if (isBuffering && menu.getPageActive().equals(Menu.page.DETAIL) && etat == 1) {
				includeBarBuffering.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				includeBarBuffering.getLayoutParams().height = 0;
			}
		} else {
			includeBarBuffering.getLayoutParams().height = 0;
		}
		
		// Gestion du changement de page : liste / detail
		if (menu.getPageActive().equals(Menu.page.DETAIL)) {
			// detail page => liste enlevee
			gvListRadio.setEnabled(false);
			// The list is GONE on the detail page, but the detail block only becomes INVISIBLE
			// elsewhere, so it keeps its layout space under the list.
			gvListRadio.setVisibility(View.GONE);
			includeBlockDetailLecture.setEnabled(true);
			includeBlockDetailLecture.setVisibility(View.VISIBLE);
		} else {
			// liste page => detail page en cours enlevee
			gvListRadio.setEnabled(true);
			gvListRadio.setVisibility(View.VISIBLE);
			includeBlockDetailLecture.setEnabled(false);
			includeBlockDetailLecture.setVisibility(View.INVISIBLE);
		}
		
		// Gestion page ajout ou update flux
		if (menu.getPageActive().equals(Menu.page.AJOUT) || menu.getPageActive().equals(Menu.page.MAJ_FLUX)) {
			// AJOUT and MAJ_FLUX share this form; each refresh on those pages resets its inputs.
			includeBlockPageAjouter.setEnabled(true);
			includeBlockPageAjouter.setVisibility(View.VISIBLE);
			// AJOUT clears the name and stream and shows every field; update mode prefills the
			// current name and hides the country or category, image and site fields, which the
			// stream update does not send.
			if (menu.getPageActive().equals(Menu.page.AJOUT)) {
				etPageAjoutNom.setText("");
				etPageAjoutNom.setTextColor(ContextCompat.getColor(this, R.color.inputGris));
				etPageAjoutFlux.setText("");
				sPageAjoutPaysCat.setVisibility(View.VISIBLE);
				etPageAjoutImage.setVisibility(View.VISIBLE);
				etPageAjoutSite.setVisibility(View.VISIBLE);
				bPageAjoutAjouter.setText(getString(R.string.ajouter_la_radio));
			} else {
				etPageAjoutNom.setText(mGestionRadio.getRadioCourante().getNom());
				etPageAjoutNom.setTextColor(ContextCompat.getColor(this, R.color.black));
				etPageAjoutFlux.setText("");
				sPageAjoutPaysCat.setVisibility(View.GONE);
				etPageAjoutImage.setVisibility(View.GONE);
				etPageAjoutSite.setVisibility(View.GONE);
				bPageAjoutAjouter.setText(getString(R.string.update_radio));
			}
		} else {
			includeBlockPageAjouter.setEnabled(false);
			includeBlockPageAjouter.setVisibility(View.INVISIBLE);
		}
		
		// Gestion page Timer
		if (menu.getPageActive().equals(Menu.page.TIMER)) {
			// The timer and privacy pages manage their own visibility through show and hide.
			pageTimer.show();
		} else {
			pageTimer.hide();
		}
		
		// Gestion page Privacy
		if (menu.getPageActive().equals(Menu.page.PRIVACY)) {
			pagePrivacy.show();
		} else {
			pagePrivacy.hide();
		}
		
		// Gestion affichage de la bar de recherche
		if (menu.getPageActive().equals(Menu.page.SEARCH)) {
			// The search bar is shown only on the search page; elsewhere its height is set to 0.
			includeBarInputSearch.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			includeBarInputSearch.getLayoutParams().height = 0;
		}
		
		// Pas de like
		if (myListViewRadio.getCount() == 0 && menu.getPageActive().equals(Menu.page.LIKED)) {
			// The empty-favourites notice appears only when the liked page has no rows.
			llPasDeFav.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			llPasDeFav.getLayoutParams().height = 0;
		}
		
		// Affichage block detail lecture
		tvBlockDetailLectureNomRadio.setText(r.getNom());
		// These category texts are set even when the small 240 layouts collapse the block below.
		tvBlockDetailLectureNomCategorie1.setText(r.getCATEGORIE1());
		tvBlockDetailLectureNomCategorie2.setText(r.getCATEGORIE2());
		tvBlockDetailLectureNomCategorie3.setText(r.getCATEGORIE3());
		
		// Affichage / cacheage categories en fonction du format d'ecran
		if (getString(R.string.format_240_paysage).equals("true") || getString(R.string.format_240_portrait).equals("true")) {
			// The 240 formats come from string resources equal to "true" and hide all category
			// views.
			llBlockDetailLectureCats.getLayoutParams().height = 0;
			tvBlockDetailLectureNomCategorieAdd.getLayoutParams().height = 0;
		} else {
			llBlockDetailLectureCats.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			hideShowTv(MainActivity.this, r.getCATEGORIE1().equals(""), tvBlockDetailLectureNomCategorie1);
			hideShowTv(MainActivity.this, r.getCATEGORIE2().equals(""), tvBlockDetailLectureNomCategorie2);
			hideShowTv(MainActivity.this, r.getCATEGORIE3().equals(""), tvBlockDetailLectureNomCategorie3);
			// The add-category link shows only while the radio has no personal category and the
			// app is not typed by category.
			if ((!r.isCATEGORIE_PERSO() && !getString(R.string.type_radio).equals("CATEGORIE"))) {
				tvBlockDetailLectureNomCategorieAdd.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				tvBlockDetailLectureNomCategorieAdd.getLayoutParams().height = 0;
			}
		}
		tvBlockDetailLectureNbLike.setText(String.valueOf(r.getLikes()));
		
		// Master de l'img
		if (r.getUrlImage().equals("")) {
			
			// Affichage block add logo
			// Gestion de la case VIDE
			if (getString(R.string.format_240_portrait).equals("true") || getString(R.string.format_240_paysage).equals("true")) {
				// A radio without an image URL shows the add-logo block instead of the logo,
				// except on 240 formats where it is collapsed.
				rvBlockDetailAddLogo.getLayoutParams().height = 0;
			} else {
				rvBlockDetailAddLogo.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			rlBlockDetailBlockLogo.getLayoutParams().height = 0;

		} else {
			rlBlockDetailBlockLogo.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			// Picasso shows a grey placeholder while loading, then fits and center-crops the image
			// into the logo view.
			Picasso.with(this).load(r.getUrlImage()).placeholder(R.mipmap.note_carre_gris).fit().centerCrop().into(ivBlockDetailLogo);	
			rvBlockDetailAddLogo.getLayoutParams().height = 0;
		}
		
		// Like
		if (r.isLiked()) {
			ivBlockDetailLectureBtLike.setImageResource(R.mipmap.like_jaune_bouton);
			ivBlockDetailLectureImgLiked.setImageResource(R.mipmap.like_rose_player_on);
		} else {
			ivBlockDetailLectureBtLike.setImageResource(R.mipmap.like_blanc_bouton);
			ivBlockDetailLectureImgLiked.setImageResource(R.mipmap.like_rose_player_off);
		}
		
		// Below two launches the rating button gets zero-size layout params; nothing here restores
		// it within the same activity.
		if (nbLaunch < 2) {
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
    		lp.setMargins(0, 0, 0, 0);
    		ivBlockDetailLectureBtGooglePlus.setLayoutParams(lp);
    		ivBlockDetailLectureBtGooglePlus.invalidate(); 
    	}
	}
	
	/**
	 * The Context parameter is not read; hidden maps to GONE so the category views take no space.
	 */
	private static void hideShowTv(Context c,boolean hidden,TextView tv) {
		if (hidden) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}
	}
	
	// close service
	@Override
	protected void onDestroy() {
		// Player cleanup comes before the handler is cleared and before the superclass call.
		player.destroy();
		// Passing null removes every pending callback, which ends the buffering ticker.
		handlerBuffering.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// - Gestion radio
		if (mGestionRadio != null) {
			// GestionRadio is paused before the receivers are removed.
			mGestionRadio.onPause();
		}
		// - receiver headset stop event
	  	if (isReceiverHeadsetRegistered) {
	    	unregisterReceiver(mMyReceiverHeadset);
		}
	  	// Cleared unconditionally so onResume always re-registers after a pause.
	  	isReceiverHeadsetRegistered = false;
	  	
		// - receiver answer event
	  	if (isReceiverAnswerRegistered) {
	    	unregisterReceiver(mMyReceiverAnswer);
		}
	  	isReceiverAnswerRegistered = false;
	  	
	  	// Action générique de Android
	  	super.onPause();
	  	
	}
	
	@Override
	public void onResume() {
	  	super.onResume();
	  	
	  	// - Gestion radio
		if (mGestionRadio != null) {
			// super.onResume runs first, then GestionRadio resumes and any receiver removed in
			// onPause is registered again.
			mGestionRadio.onResume();
		}
		
	  	// - receiver headset start event restart
	  	if (!isReceiverHeadsetRegistered) {
	    	registerReceiver(mMyReceiverHeadset, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	    	isReceiverHeadsetRegistered = true;
		}
		
		// - receiver answer event restart
	  	if (!isReceiverAnswerRegistered) {
	    	registerReceiver(mMyReceiverAnswer, new IntentFilter(Intent.ACTION_ANSWER));
	    	isReceiverAnswerRegistered = true;
		}
	}
	
	@Override
    public void onBackPressed() {
		// Back from search first clears a non-empty query and stays on search; a second press with
		// an empty query goes to the list.
		if (menu.getPageActive().equals(Menu.page.SEARCH)) {
			if (etBarInputSearchText.getText().toString().equals("")) {
				menu.setPageActive(Menu.page.LIST_RADIO);
			} else {
				clearRecherche();
			}
		} else if (menu.getPageActive().equals(Menu.page.DETAIL)) {
			// Back from detail returns to search if a query remains, otherwise to the list.
			if (etBarInputSearchText.getText().toString().equals("")) {
				menu.setPageActive(Menu.page.LIST_RADIO);
			} else {
				menu.setPageActive(Menu.page.SEARCH);
			}
		} else {
			// On any other page the default handling runs, which can finish the activity;
			// refreshAffichage still runs afterwards.
			super.onBackPressed();
		}
		
		refreshAffichage();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Request code 1 matches the image picker launched from showAlertUploadLogo.
	    switch(requestCode) { 
	    case 1: 
	        // If the file selection was successful
	        if (resultCode == RESULT_OK) {  
	            // Get the URI of the selected file 
	            final Uri uri = data.getData();	                	
	            // Asks MediaStore for the DATA column to turn the picked content URI into a file
	            // path for the upload.
	            final String[] filePathColumn = { MediaStore.Images.Media.DATA };

	            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
	            cursor.moveToFirst();

	            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            String filePath = cursor.getString(columnIndex);
	            cursor.close();

	            Log.i(getClass().getSimpleName(), "Récupération de la photo : " + filePath);
	            // The path is uploaded for whichever radio is current when the picker returns.
	            SendPhoto(filePath);
	        }
	        break;
		}
	}
	
	private void SendPhoto(String path) {
        // Both arguments travel as strings: urls[0] is the file path and urls[1] the current
        // radio's internal id.
        new uploadToApi().execute(path,String.valueOf(mGestionRadio.getRadioCourante().getIdInterne()));
	}

	// Trackers used in the app
	public static enum TrackerName {
	  APP_TRACKER, // Tracker used only in this app.
	}

	/**
	 * Synchronized so concurrent callers share one cached tracker instead of each building its
	 * own.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
	  if (!mTrackers.containsKey(trackerId)) {

	    GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	    Tracker t = analytics.newTracker(getString(R.string.ga_trackingId));
	    mTrackers.put(trackerId, t);

	  }
	  return mTrackers.get(trackerId);
	}
	
	private void SelectCatForRadio() {
		List<String> categories = new ArrayList<String>();
		// Dialog items follow the order of CATEGORIES, so the clicked index maps straight back to
		// the same entry below.
		for (Categorie p : mGestionRadio.getDataPageAjout().CATEGORIES) {
			categories.add(p.getNOM());
		}
		CharSequence[] items = categories.toArray(new CharSequence[categories.size()]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		      	// Adds the chosen category to the current radio and refreshes the list row and the
		      	// detail block.
		      	mGestionRadio.addCatPerso(mGestionRadio.getRadioCourante(),mGestionRadio.getDataPageAjout().CATEGORIES[item]);
		      	myListViewRadio.notifyDataSetChanged();
		      	refreshAffichage();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On each configuration change the list switches to a grid whose column count is parsed
        // from a string resource (Integer.valueOf throws if it is not numeric); clearing the
        // recycled pool keeps views built for the previous layout from being reused.
        super.onConfigurationChanged(newConfig);
        //this code will be executed on device configuration change.
        
		gvListRadio.setLayoutManager(new GridLayoutManager(this, Integer.valueOf(getString(R.string.gridview_nb_case))));
		gvListRadio.computeScroll();
		gvListRadio.getRecycledViewPool().clear();
		
    }
	
	/**
	 * affiche un message d'erreur si la page n'est pas correct
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean checkInputPageAjout() {
		// Both fields are checked even after the first failure, so one tap marks every invalid
		// field.
		boolean valid = true;
		
		// Nom
		if (etPageAjoutNom.getText().toString().equals("")) {
			// erreur
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// setBackground exists from API 16, hence the version guard; the text colour
				// changes on all versions.
				etPageAjoutNom.setBackground(ContextCompat.getDrawable(this, R.drawable.et_pa_rouge));
			}
			etPageAjoutNom.setTextColor(ContextCompat.getColor(this, R.color.inputRouge));
			valid = false;
		} else {
			// valide
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				etPageAjoutNom.setBackground(ContextCompat.getDrawable(this, R.drawable.et_pa_normal));
			}
			etPageAjoutNom.setTextColor(ContextCompat.getColor(this, R.color.inputGris));
		}
		
		// Flux
		if (etPageAjoutFlux.getText().toString().equals("") || !etPageAjoutFlux.getText().toString().startsWith("http") || etPageAjoutFlux.getText().toString().length() < 14 ) {
			// erreur
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				etPageAjoutFlux.setBackground(ContextCompat.getDrawable(this, R.drawable.et_pa_rouge));
			}
			etPageAjoutFlux.setTextColor(ContextCompat.getColor(this, R.color.inputRouge));
			valid = false;
		} else {
			// valide
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				etPageAjoutFlux.setBackground(ContextCompat.getDrawable(this, R.drawable.et_pa_normal));
			}
			etPageAjoutFlux.setTextColor(ContextCompat.getColor(this, R.color.inputGris));
		}
		
		return valid;
	}
	
	
	/*|-------------------------------------------------------------|*/
	/*|--------------------  Functions page ajout		-------------|*/
	/*|-------------------------------------------------------------|*/
	private void remplirSelectPageAjout() {
		// The first spinner entry is a label (country or category) followed by the names from
		// jDataPA.
		List<String> tab = new ArrayList<String>(); 
		
		// A category-typed app asks for a country and any other type asks for a category, the
		// reverse of what the list is organised by.
		if (getString(R.string.type_radio).equals("CATEGORIE")) {
			tab.add(getString(R.string.pays));
			for (Pays p : jDataPA.PAYS) {
				tab.add(p.getNOM());
			}
		} else {
			tab.add(getString(R.string.categorie));
			for (Categorie p : jDataPA.CATEGORIES) {
				tab.add(p.getNOM());
			}
		}
		
        // Replaces the adapter on each call, so the spinner selection returns to the first entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tab); 
 
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        sPageAjoutPaysCat.setAdapter(adapter); 
	}
	
	
	/*|-------------------------------------------------------------|*/
	/*|-------------------			Ajout				 ---------------|*/
	/*|-------------------------------------------------------------|*/
	private class ajouterRadioToApi extends AsyncTask<String, Void, String> {
		/**
		 * Flags any exception thrown by the API call so onPostExecute reports failure even when
		 * ret holds a default.
		 */
		boolean error = false; 
		JsonDataRetourPageAjout ret = new JsonDataRetourPageAjout();
		
		/**
		 * Field initializers run when the task is constructed in the click handler on the UI
		 * thread, so the form values and spinner id below are read there and doInBackground does
		 * not touch views.
		 */
		WsApi api = new WsApi(MainActivity.this,getString(R.string.type_radio),mParam.getIdentifiant(MainActivity.this));
		
		String ajoutNom = etPageAjoutNom.getText().toString();
		String ajoutSite = etPageAjoutSite.getText().toString();
		String ajoutFlux = etPageAjoutFlux.getText().toString();
		String ajoutImage = etPageAjoutImage.getText().toString();
		/**
		 * Converts the selected spinner label to an id; the first label entry is passed through
		 * the same lookup.
		 */
		String ajoutPaysCat = jDataPA.getIdPaysOuCatFromLibelle((String)sPageAjoutPaysCat.getSelectedItem(),getString(R.string.type_radio));
		
		// nom,site,flux,image,pays ou categorie,code pays
		protected String doInBackground(String... urls) {
			try {
				// Arguments are name, site, stream, image, country or category id and the app's
				// country code.
				ret = api.AddRadio(ajoutNom,ajoutSite,ajoutFlux,ajoutImage,ajoutPaysCat,getString(R.string.code_pays));
			} catch (Exception e) {
				e.printStackTrace();
				error = true;
			}
			return "";
		}

		// onPostExecute displays the results of the AsyncTask.
		protected void onPostExecute(String result) {
			// A null reply is replaced with a default object so SUCCES and ERROR_MESSAGE can be
			// read below.
			if (ret == null) {
				ret = new JsonDataRetourPageAjout();
			}
			
			// Success clears the four inputs and shows a confirmation; any failure keeps them so
			// the user can retry, and both branches dismiss the dialog.
			if (!error && ret.SUCCES) {
				
				// Affiche la confirmation de l'envoi du formulaire
				Toast.makeText(MainActivity.this, getString(R.string.demande_envoye), Toast.LENGTH_SHORT).show();
				
				// On vide les inputs
				etPageAjoutNom.setText("");
				etPageAjoutSite.setText("");
				etPageAjoutFlux.setText("");
				etPageAjoutImage.setText("");
				
				mProgressDialog.dismiss();
			} else {
				mProgressDialog.dismiss();
				Log.e("DEBUG","Ajout radio : " + ret.ERROR_MESSAGE);
				Toast.makeText(MainActivity.this, getString(R.string.erreur_ajout), Toast.LENGTH_SHORT).show();
			}
		}


		protected void onPreExecute() {
			// The indeterminate dialog cannot be cancelled, so the user waits for onPostExecute to
			// dismiss it.
			mProgressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.envoi_en_cours), true,false);
		}
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// - Gestion radio
		if (mGestionRadio != null) {
			// GestionRadio adds its own state to the same bundle after the superclass has saved
			// the views.
			mGestionRadio.onSaveInstanceState(outState);
		}
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (mGestionRadio != null) {
			// Null check covers a restore reaching here without a GestionRadio.
			mGestionRadio.onRestoreInstanceState(savedInstanceState);
		}
    }
	
	@Override
	protected void onStop() {
		// Ends the Flurry session only when one is active; any failure is logged and ignored.
		super.onStop();
		// Flurry stop
		try {
		    // Stop the session
			if (FlurryAgent.isSessionActive()) {
				FlurryAgent.onEndSession(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * Send photo to the api
	 */
	private class uploadToApi extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... urls) {
			// An empty result means success; otherwise it holds the message shown in
			// onPostExecute.
			String ret = "";
			// Send to the API
			try {
				// Upload errors are logged and shown in a toast. onPostExecute still reloads the list and
				// closes the dialog.
				WsApi.uploadFile(urls[0],urls[1],MainActivity.this,mParam.getIdentifiant(MainActivity.this)); 
			} catch(Exception e) {
				Log.e("DEBUG","Error uploading logo=" + e.getMessage());
				ret = getString(R.string.erreur_logo);
			}
			return ret;
		}

		// onPostExecute displays the results of the AsyncTask.
		protected void onPostExecute(String result) {
			// The list reloads after both success and failure so a new logo appears once the
			// server has it.
			if (!result.equals("")) {
				Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT).show();
			}
			myListViewRadio.reload();
			mProgressDialog.dismiss();
		}


		protected void onPreExecute() {
			// Stored in the same mProgressDialog field as the add task, so only one of these
			// dialogs is tracked at a time.
			mProgressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.uploading), true,false);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Reopens the logo dialog only when the storage request (code 20) is granted; a denial
		// leaves nothing to do.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == REQUEST_CODE_PERMISSION_STORAGE) {
				showAlertUploadLogo();
			}
		}
	}
	
	/**
	 * Request code linking the storage permission request to onRequestPermissionsResult.
	 */
	static final int REQUEST_CODE_PERMISSION_STORAGE = 20;
	public boolean isStoragePermissionGranted() {
	    // On API 23 and later the permission is checked at run time; earlier versions grant it at
	    // install.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
	                == PackageManager.PERMISSION_GRANTED) {
	            return true;
	        } else {
	            // Returning false after asking means the caller stops now and is re-entered from
	            // onRequestPermissionsResult once granted.
	            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_STORAGE);
	            return false;
	        }
	    } else { //permission is automatically granted on sdk<23 upon installation
	        return true;
	    }
	}
	
	private void showAlertUploadLogo() {
		// Shows the explanation dialog only once storage access is available, so the picker can
		// return a readable file path.
		if (isStoragePermissionGranted()) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layer_alert_logo);
			try {
				// A transparent window background lets the layout's own shape show; a failure here
				// is logged and the dialog is still shown.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.setTitle(null);
			// Not cancelable, so the OK button is the way out and it always launches the picker.
			dialog.setCancelable(false);
			
			Button buttonOk = (Button) dialog.findViewById(R.id.button_ok);
			buttonOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// Request code 1 routes the picked image to onActivityResult.
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1); 
			
				}
			});
			
			dialog.show();
		}
	}
	
	
	/*|-------------------------------------------------------------|*/
	/*|--------------------  Functions Rating		---------------|*/
	/*|-------------------------------------------------------------|*/
	public void showRating() {
		// Builds a custom rating dialog with smiley icons embedded in the two button labels.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layer_rating);
		try {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Button btYes = (Button) dialog.findViewById(R.id.rating_button_yes);
		// Two leading spaces: the ImageSpan replaces the first with the icon and the second
		// separates it from the label.
		SpannableStringBuilder ssb = new SpannableStringBuilder("  " + btYes.getText());
		Drawable d = ContextCompat.getDrawable(this, R.mipmap.happy);
		// ImageSpan draws nothing unless the drawable has bounds, so the intrinsic size is set
		// first.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		// Spans only index 0 to 1, so just the first space becomes the image.
		ssb.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btYes.setText(ssb, TextView.BufferType.SPANNABLE);
		btYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Informe bdd que l'appli a été plussée
					mParam.setRatingDone(true);
					// The rating flag is saved before opening the store, so the prompt rule in the
					// player callback stops firing even if the store cannot open.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
					try {
						// Informe bdd que l'appli a été plussée
						mParam.setRatingDone(true);
						// If the market URI has no handler, a second store URI built from the
						// configured ASIN is tried; if that fails too, a toast is shown and the
						// dialog still closes.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?asin="+myListViewRadio.getJsonData().PARAMETRES.getAMAZON_ASIN()))); 
					} catch (Exception e1) { 
						Toast.makeText(MainActivity.this, "Could not open market, please install the market app.", Toast.LENGTH_SHORT).show(); 
					}
				}
				dialog.dismiss();
			}
		});
		
		Button btNo = (Button) dialog.findViewById(R.id.rating_button_no);
		SpannableStringBuilder ssb1 = new SpannableStringBuilder("  " + btNo.getText());
		d = ContextCompat.getDrawable(this, R.mipmap.sad);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span1 = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		ssb1.setSpan(span1, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btNo.setText(ssb1, TextView.BufferType.SPANNABLE);
		// Declining only closes the dialog; the rating flag stays unset, so the launch-count rule
		// can show it again.
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});		
		
		dialog.show();
	}
	
}
