/*
 * Works out, from a download site's module list, which module files are missing or outdated on
 * disk and how many megabytes each group still needs. The constructor does all the work once, in
 * two passes over the site's modules: the first maps shareware types to word-list ("wl") module
 * codes and notes which are registered, and the second classifies each module, checks its local
 * file and sums its size into download and refresh maps keyed by the associated module code. The
 * query methods only read those maps afterwards, while the canDownload flags are separate state
 * that callers set.
 */
package com.torvinia.dehu.download;

import com.torvinia.dehu.module.MyModule;
import com.torvinia.dehu.prgutil.MyDbUtil;
import com.torvinia.dehu.reg.MyRegUtil;
import com.torvinia.dehu.util.MyHashMap;
import com.torvinia.dehu.util.MyHashSet;
import com.torvinia.dehu.util.MyUtil;
import com.torvinia.dehu.util.MyVector;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class MyDownloadStatus {
	/**
	 * Each size map holds Float megabytes keyed by associated module code; refreshed modules are
	 * counted in the download maps too, so a refresh total never exceeds the matching download
	 * total.
	 */
	private MyHashMap needToDownloadSizeWLMinMap = new MyHashMap();
	private MyHashMap needToDownloadSizeAudXImgxMap = new MyHashMap();
	private MyHashMap needToDownloadSizeWDicMap = new MyHashMap();
	private MyHashMap needToRefreshSizeWLMinMap = new MyHashMap();
	private MyHashMap needToRefreshSizeAudXImgxMap = new MyHashMap();
	private MyHashMap needToRefreshSizeWDicMap = new MyHashMap();
	/**
	 * Holds only "wl" module codes, filled in the first pass; audio and image modules are checked
	 * against it through their associated wl code.
	 */
	private MyHashSet registeredHashSet = new MyHashSet();
	private MyHashMap swModuleHashMap = new MyHashMap();//<sharewareType, wl moduleCode>
	public MyVector needToDownloadModuleV = new MyVector();
	private MyHashMap canDownloadMap = new MyHashMap();//<modulCode,boolean>

	public MyDownloadStatus( MyDownloadSite curSite ) throws Throwable {
		// Module and price XML are loaded only when the site has no modules yet, so a site already
		// loaded is reused as is.
		if ( curSite.downloadedModuleV.size() == 0 ) {
			curSite.loadModuleXML();
			curSite.loadPriceXML();
		}
		
		if ( curSite.downloadedModuleV.size() == 0 ) { //ha nem sikerult betolteni a modulokat a szerverrol
			// When loading still yields nothing, a 1 MB "TEMP" entry makes isNeedToDownload() true
			// and needToDownloadSize("MIN") return 1.0, so the unknown state still reports pending
			// work.
			needToDownloadSizeWLMinMap.put( "TEMP", 1f );
		} else {			
			// This pass must finish first, because the second pass reads swModuleHashMap through
			// getAssociatedModuleCode and reads registeredHashSet for audio and image modules.
			for( int i = 0; i < curSite.downloadedModuleV.size(); i++) {
				MyModule module = (MyModule) curSite.downloadedModuleV.get(i);
				String moduleType = getModuleRealType( module );
				if ( "wl".equals( moduleType ) ) {
					swModuleHashMap.put( module.sharewareType, module.moduleCode );
					boolean b = MyRegUtil.myReg.isRegistered( module.sharewareType );
					if ( b ) { 
						registeredHashSet.add( module.moduleCode );
					}
				}
			}
		
			for( int i = 0; i < curSite.downloadedModuleV.size(); i++) {
				MyModule module = (MyModule) curSite.downloadedModuleV.get(i);
				String moduleType = getModuleRealType( module );
		
				float downloadSize = module.getDownloadSizeMB( );
				String moduleOfThe = getAssociatedModuleCode( module );
				String path = "";
				if ( "wl".equals( moduleType ) ) {
					path = MyDbUtil.getModuleFileName( module.moduleCode );
				} else if ( "audx".equals( moduleType ) ) {
					path = MyDbUtil.getAudioFileName( module.moduleCode );
				} else if ( "imgx".equals( moduleType ) ) {
					path = MyDbUtil.getImageFileName( module.moduleCode );
				} else if ( "wdic".equals( moduleType ) ) {
					path = MyDbUtil.getExternalDictFileName( module.moduleCode );
				} else {
					// Modules of any other type are skipped entirely: they are neither listed nor
					// sized.
					continue;
				}
				
				boolean r = registeredHashSet.contains( moduleOfThe );
				
				File file = new File( path );
				boolean localExists = file.exists();
				boolean localOlder = false;
				// A local file counts as older only when its date is before the server date and
				// the two are more than 70 minutes apart; a missing file or a null moduleDate
				// leaves localOlder false.
				if ( localExists && module.moduleDate != null ) {
					Date filedate = new Date( file.lastModified() );
					Date servdate = MyUtil.getOnlyDate( module.moduleDate );
					Date dbdate = MyUtil.getOnlyDate( filedate );
					int result = dbdate.compareTo( servdate );
					if ( result < 0 ) {
						long min = MyUtil.getDateDiffInMinute( dbdate, servdate );
						if ( Math.abs( min ) > 70 ) {
							localOlder = true;
						} 
					}
				} 
				
				boolean a1a2b1b2 = MyDbUtil.isA1A2B1B2( moduleOfThe );
				boolean myDownload = false;
				// A missing wl or wdic file is always fetched; audio or image is fetched only when
				// free, not tied to an A1A2B1B2 dictionary, or its wl module is registered, so a
				// paid A1A2B1B2 audio module with an unregistered wl is skipped.
				if ( ! localExists ) {
					if ( "wl".equals( moduleType ) ) {
						myDownload = true;
					} else if ( "audx".equals( moduleType ) || "imgx".equals( moduleType ) ) {
						if ( module.isFree || ! a1a2b1b2 ) { //ha ingyenes vagy nem a1a2b1b2 szotarhoz tartozik, letolt
							myDownload = true;
						} else if ( r ) { //ha regisztralt
							myDownload = true;
						}
					} else if ( "wdic".equals( moduleType ) ) {
						myDownload = true;
					}
				}
				boolean myRefresh = false;
				// Outdated files follow the same rules as missing ones.
				if ( localExists && localOlder ) { //Frissitheto
					if ( "wl".equals( moduleType ) ) {
						myRefresh = true;
					} else if ( "audx".equals( moduleType ) || "imgx".equals( moduleType ) ) {
						if ( module.isFree || ! a1a2b1b2 ) { //ha ingyenes vagy nem a1a2b1b2 szotarhoz tartozik, letolt
							myRefresh = true;
						} else if ( r ) { //ha regisztralt
							myRefresh = true;
						}
					} else if ( "wdic".equals( moduleType ) ) {
						myRefresh = true;
					}
				}
				// Refreshes are summed into the download maps as well: a missing 3.5 MB wl file
				// and an outdated 2 MB one for the same code give a download total of 5.5 and a
				// refresh total of 2.
				if ( myDownload || myRefresh ) {
					needToDownloadModuleV.add( module );
					if ( "wl".equals( moduleType ) ) {
						Float m = (Float) needToDownloadSizeWLMinMap.get( moduleOfThe );
						if ( m == null ) {
							m = 0.00f;
						}
						m += downloadSize;
						needToDownloadSizeWLMinMap.put( moduleOfThe, m );
					} else if ( "wdic".equals( moduleType ) ) {
						Float m = (Float) needToDownloadSizeWDicMap.get( moduleOfThe );
						if ( m == null ) {
							m = 0.00f;
						}
						m += downloadSize;
						needToDownloadSizeWDicMap.put( moduleOfThe, m );
					} else {
						Float m = (Float) needToDownloadSizeAudXImgxMap.get( moduleOfThe );
						if ( m == null ) {
							m = 0.00f;
						}
						m += downloadSize;
						needToDownloadSizeAudXImgxMap.put( moduleOfThe, m );
					}
				}
			
				if ( myRefresh ) {
					if ( "wl".equals( moduleType ) ) {
						Float m = (Float) needToRefreshSizeWLMinMap.get( moduleOfThe );
						if ( m == null ) {
							m = 0.00f;
						}
						m += downloadSize;
						needToRefreshSizeWLMinMap.put( moduleOfThe, m );
					} else if ( "wdic".equals( moduleType ) ) {
						Float m = (Float) needToRefreshSizeWDicMap.get( moduleOfThe );
						if ( m == null ) {
							m = 0.00f;
						}
						m += downloadSize;
						needToRefreshSizeWDicMap.put( moduleOfThe, m );
					} else {
						Float m = (Float) needToRefreshSizeAudXImgxMap.get( moduleOfThe );
						if ( m == null ) {
							m = 0.00f;
						}
						m += downloadSize;
						needToRefreshSizeAudXImgxMap.put( moduleOfThe, m );
					}
				}
			}
	  }
	}
	
	/**
	 * "MIN" sums every wl entry, including the "TEMP" fallback, and "" sums every wdic entry; any
	 * other code reads its audio/image total, and a code with no entry gives 0.
	 */
	public float needToDownloadSize( String moduleCode ) {
		Float f = 0.0f;
		if ( "MIN".equals( moduleCode ) ) {
			Iterator iter = needToDownloadSizeWLMinMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				float cur = (Float) entry.getValue(); 
				f += cur;
			}
		} else if ( "".equals( moduleCode ) ) {
			Iterator iter = needToDownloadSizeWDicMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				float cur = (Float) entry.getValue(); 
				f += cur;
			}
		} else {
			f = (Float) needToDownloadSizeAudXImgxMap.get( moduleCode );
			if ( f == null ) {
				f = 0.0f;
			}
		}
		return f;
	}

	/**
	 * Sums the audio/image totals whose key is not an A1A2B1B2 dictionary code.
	 */
	public float needToDownloadSizeNotA1A2B1B2( ) {
		float ret = 0;
		for( Iterator iter = needToDownloadSizeAudXImgxMap.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry) iter.next();
			String moduleCode = (String) entry.getKey();
			boolean a1a2b1b2 = MyDbUtil.isA1A2B1B2( moduleCode );
			if ( ! a1a2b1b2 ) {
				float f = (Float) entry.getValue();
				ret += f;
			}
		}
		return ret;
	}

	public boolean isNeedToDownloadNotA1A2B1B2( ) {
		float f = needToDownloadSizeNotA1A2B1B2( );
		return ( MyUtil.compare( f, 0f ) > 0 );
	}
	
	public boolean isNeedToDownload( String moduleCode ) {
		float f = needToDownloadSize( moduleCode );
		return ( MyUtil.compare( f, 0f ) > 0 );
	}
	
	public boolean isNeedToDownload() {
		// Entries are only ever added when something is pending, so any non-empty map means work
		// remains.
		boolean ret = ( needToDownloadSizeWLMinMap.size() > 0 || needToDownloadSizeAudXImgxMap.size() > 0 || needToDownloadSizeWDicMap.size() > 0 );	
		return ret;
	}
	
	/**
	 * Reads the refresh maps with the same key rules as needToDownloadSize.
	 */
	public float needToRefreshSize( String moduleCode ) {
		Float f = 0.0f;
		if ( "MIN".equals( moduleCode ) ) {
			Iterator iter = needToRefreshSizeWLMinMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				float cur = (Float) entry.getValue(); 
				f += cur;
			}
		} else if ( "".equals( moduleCode ) ) {
			Iterator iter = needToRefreshSizeWDicMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				float cur = (Float) entry.getValue(); 
				f += cur;
			}
		} else {
			f = (Float) needToRefreshSizeAudXImgxMap.get( moduleCode );
			if ( f == null ) {
				f = 0.0f;
			}
		}
		return f;
	}

	public float needToRefreshSizeNotA1A2B1B2( ) {
		float ret = 0;
		for( Iterator iter = needToRefreshSizeAudXImgxMap.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry entry = (Map.Entry) iter.next();
			String moduleCode = (String) entry.getKey();
			boolean a1a2b1b2 = MyDbUtil.isA1A2B1B2( moduleCode );
			if ( ! a1a2b1b2 ) {
				float f = (Float) entry.getValue();
				ret += f;
			}
		}
		return ret;
	}
	
	public boolean isNeedToRefresh( String moduleCode ) {
		float f = needToRefreshSize( moduleCode );
		return ( MyUtil.compare( f, 0f ) > 0 );
	}
	
	/**
	 * When both totals are zero the caller's fallback is returned; otherwise the result is true
	 * only when every pending megabyte is a refresh, e.g. 5.5 and 2 give false, while 2 and 2 give
	 * true.
	 */
	public boolean isNeedOnlyRefresh( String moduleCode, boolean errorReturnValue ) {
		float f1 = needToDownloadSize( moduleCode );
		float f2 = needToRefreshSize( moduleCode );
		boolean ret = errorReturnValue;
		if ( ! ( MyUtil.compare( f1, 0f ) == 0 && MyUtil.compare( f2, 0f ) == 0 ) ) {
			boolean a = ( MyUtil.compare( f1, f2 ) == 0 );
			ret = ( a );
		}
		return ret;
	}
	
	public void setCanDownload( String moduleCode, boolean b ) {
		canDownloadMap.put( moduleCode, b );
	}
	
	/**
	 * A code never passed to setCanDownload, or set to true, counts as downloadable.
	 */
	public boolean canDownload( String moduleCode ) {
		boolean ret = true;
		Boolean b = (Boolean) canDownloadMap.get( moduleCode );
		if ( b == null ) {
			b = true;
		}
		if ( ! b ) {
			ret = false;
		}
		return ret;
	}

	public boolean isRegistered( String moduleCode ) {
		return registeredHashSet.contains( moduleCode );
	}
	
	//DICT modulok tipusa a letoltesi URL-bol es a modulkodbol adodik
	public String getModuleRealType( MyModule module ) {
		// An empty or absent type is treated as "DICT"; any other type is just lowercased, so
		// "AUDX" becomes "audx". A DICT whose URL names none of the three sources becomes "wl"
		// without an underscore in its code and "audx" with one, so "AB_C" gives "audx".
		String moduleType = "DICT";
		if ( module != null && ! MyUtil.isEmpty( module.moduleType ) ) {
			moduleType = module.moduleType;
		}
		if ( "DICT".equals( moduleType ) ) {
			if ( module == null || module.downloadUrl == null || ( module.downloadUrl.indexOf( "FreeDict" ) == -1 
					&& module.downloadUrl.indexOf( "OmegaWiki" ) == -1 && module.downloadUrl.indexOf( "Wiktionary" ) == -1 ) ) {
				if ( module.moduleCode.indexOf( "_" ) == -1 ) {
					moduleType = "wl";
				} else {
					moduleType = "audx";
				}
			} else {
				moduleType = "wdic";
			}
		} else {
			moduleType = moduleType.toLowerCase();
		}
		return moduleType;
	}
	

	/**
	 * Downloading is mandatory when the wl set or this module has pending megabytes, unless both
	 * are pure refreshes; a side with nothing pending counts as pure refresh here because true is
	 * passed as the fallback.
	 */
	public boolean mustDownload( String module_code ) {
		boolean kotelezo = false;
		if ( isNeedToDownload( "MIN" ) || isNeedToDownload( module_code ) ) {
			kotelezo = true;
			if ( isNeedOnlyRefresh( "MIN", true ) && isNeedOnlyRefresh( module_code, true ) ) {
				kotelezo = false;
			}
		} 
		return kotelezo;
	}

	
	/**
	 * Audio and image modules resolve to the wl code with the same shareware type, so this is only
	 * meaningful after the constructor's first pass; wl and wdic use their own code, and other
	 * types get "".
	 */
	public String getAssociatedModuleCode( MyModule module ) {
		String moduleType = getModuleRealType( module );
		String moduleCode = "";
		if ( "wl".equals( moduleType ) ) {
			moduleCode = module.moduleCode;
		} else if ( "audx".equals( moduleType ) || "imgx".equals( moduleType ) ) {
			moduleCode = (String) swModuleHashMap.get( module.sharewareType );
		} else if ( "wdic".equals( moduleType ) ) {
			moduleCode = module.moduleCode;
		}
		return moduleCode;
	}

}
