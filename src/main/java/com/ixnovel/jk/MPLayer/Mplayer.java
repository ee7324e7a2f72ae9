/*
 * Reads and writes audio-file metadata with jaudiotagger, plus Android's MediaMetadataRetriever
 * for embedded pictures. EmbPictures turns an image file into picture bytes and attributes, and
 * MetaD fetches a file's embedded picture. GetMeta carries all data in public fields:
 * LoadFileInfos reads a file into audioFile and fills the common header and tag fields. LoadOgg,
 * LoadFlac and LoadMp4 and the matching Save methods then work on that same audioFile. LoadMp3
 * keeps its own mp3File for SaveMp3Art and SaveMp3Tags, while DeleteMp3Tags opens the file
 * directly. Failures are mostly reported as a Toast on the stored Context.
 */
package com.ixnovel.jk.MPLayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.audio.mp4.Mp4FileReader;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v11Tag;
import org.jaudiotagger.tag.id3.ID3v24Frame;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTCOP;
import org.jaudiotagger.tag.id3.valuepair.TextEncoding;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;
import org.jaudiotagger.tag.mp4.Mp4FieldKey;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentFieldKey;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

public class Mplayer {

   /**
    * Holds one image read by LoadImages: its bytes, size, MIME type and picture type. When loading
    * fails, the fields keep their earlier values, so ImgData stays null if nothing was ever
    * loaded.
    */
   public static class EmbPictures{
	   public byte [] ImgData=null;
	   public int Width, Height;
	   public String MimeType="";
	   public int PictureType=0;
	   
	   /**
	    * Builds an Artwork from the file at Path and copies its attributes into the fields. An
	    * IOException is swallowed, so the caller can only spot failure by ImgData still being null
	    * or unchanged.
	    */
	   public void LoadImages(String Path){
		   
			// Puts jaudiotagger in its Android mode; every method in this file sets it before
			// using the library.
			TagOptionSingleton.getInstance().setAndroid(true);
			File f = new File(Path);
			try {
				Artwork cover = AndroidArtwork.createArtworkFromFile(f); // load image as Artwork
				ImgData = cover.getBinaryData();
				String MType = cover.getMimeType();
				// MimeType is replaced only by a non-null value, so it never becomes null and
				// keeps "" when the artwork reports no type.
				if(MType!=null){ MimeType=cover.getMimeType(); }
				PictureType= cover.getPictureType();
				Width = cover.getWidth();
				Height = cover.getHeight();
			} catch (IOException e) { }

		   
	   }
	
   }
   
   /**
    * Wraps one MediaMetadataRetriever per instance and keeps the last embedded picture it returned
    * in Cover.
    */
   public static class MetaD{
	   MediaMetadataRetriever Meta= new MediaMetadataRetriever();
	   public byte [] Cover=null;
	   public MetaD(){}
	   /**
	    * Points the retriever at the given path and takes its embedded picture bytes, which are
	    * null when the file has none. On IllegalArgumentException or IllegalStateException, Cover
	    * keeps its previous value (null on a fresh object).
	    */
	   public void LoadFile(String file){
		   try{
      		 Meta.setDataSource( file );
      		 this.Cover = Meta.getEmbeddedPicture();
           }catch (IllegalArgumentException ex ){}
         catch (IllegalStateException ex ){}
       	    
       		  
	   }
   }
   
 
   
   /**
    * Metadata of one audio file, kept in public fields that the Load methods fill and the Save
    * methods write back. A Save method writes whatever the caller left in the fields for its
    * format, so those should be loaded or set first.
    */
   public static class GetMeta{

      /**
       * Header values as the library's display strings, filled by LoadFileInfos, for example "0
       * Kbps" when the file has no header.
       */
      public  String Bitrate,SampleRate, Channels, EncType, Format;
      public  boolean VBit;
      public  int Lenght;
      public boolean hasv1Tag;
      public boolean hasv2Tag;
      public byte [] ImgData;
      public boolean HasPicture;
      /**
       * Set by the caller to choose which tags DeleteMp3Tags strips.
       */
      public boolean DeleteV1,DeleteV2;
      public boolean V1,V2;
      /**
       * Picture type and MIME type of the first MP3 artwork, filled by LoadMp3 together with w and
       * h.
       */
      public int Ptype=0;
      public String Mtype;
      /**
       * Width and height of the first FLAC picture block, filled by LoadFlac.
       */
      public int Flacw, flacH;

      /**
       * Vorbis comment values of a FLAC file, read by LoadFlac and written back by SaveFlac.
       */
      public String FlacTitle,
      FlacArtist,
      FlacAlbum,
      FlacYear,
      FlacComment,
      FlacTrack ,
      FlacGenre ,
      FlacComposer,
      FlacOrgA,
      FlacBPM,
      FlacCopyright,
      FlacMimeType;

      //common tags
      public String TTITLE, TARTIST, TALBUM, TYEAR, TCOMMENT, TTRACK, TGENRE, TCOMPOSER, TDISC_NO, TARTIST_SORT;

      /**
       * MP3 frame-header details, filled by LoadMp3 only when the file has an ID3v1 or ID3v2 tag.
       */
      public String Mp3EncType,
         Mp3Encoder,
         Mp3MpegV,
         Mp3MpegLayer,
      Mp3format,
      Mp3Bitrate,
      Mp3Samplerate,
      Mp3Emph,
      Mp3Channels;

      /**
       * Vorbis comment values of an Ogg file, read by LoadOgg and written back by SaveOgg.
       */
      public String 
      oggTitle,
      oggArtist,
      oggAlbum,
      oggYear,
      oggComment,
      oggTrack ,
      oggGenre ,
      oggComposer,
      oggOrgA,
      oggBPM,
      oggCopyright,
      oggMimeType;
      
	      //mp3 tags
	      public String V1Title, V1Artist, V1Album, V1Year, V1Comment, V1Track, V1Genre;
	      /**
	       * ID3v2 values read by LoadMp3 and written by SaveMp3Tags when it is called with V1
	       * false; the V1 fields above play the same role for ID3v1.
	       */
	      public String V2Title,
	         V2Artist,
	         V2Album,
	         V2Year,
	         V2Comment,
	         V2Track ,
	         V2Genre ,
	         V2Publisher,
	         V2Composer,
	         V2Url,
	         V2OrgA,
	         V2BPM,
	         V2Copyright,
	         V2Enc;
      
      /**
       * Pixel size of the first MP3 artwork, from LoadMp3.
       */
      public int h,w;
      /**
       * Start byte is the offset the library reports for the first audio frame; the two frame
       * counts are the counted and the estimated number of MPEG frames.
       */
      public long Mp3StartByte, Mp3Nframes, Mp3NFEstimate ;
      public boolean Mp3IsCopyRight,Mp3IsOriginal,Mp3IsPadding,Mp3IsProtected,Mp3IsPrivate;
      public int Mp3TrackLenght;
      /**
       * MP4 atom values read by LoadMp4 and written back by SaveMp4; MP4Year comes from the DAY
       * atom.
       */
      public String MP4MimeType,
      MP4Artist,
      MP4Album,
      MP4Year,
      MP4Title,
      MP4Comment,
      MP4Track ,
      MP4Genre ,
      MP4Composer,
      MP4OrgA,
      MP4BPM,
      MP4Copyright;
      /**
       * Set by LoadFileInfos. LoadOgg, LoadFlac, LoadMp4 and their Save methods cast its tag, so
       * they need a successful LoadFileInfos first; otherwise audioFile is null and they throw
       * NullPointerException.
       */
      private AudioFile audioFile;
      /**
       * Set by LoadMp3 and used by SaveMp3Art and SaveMp3Tags, which both save back into it.
       */
      private MP3File mp3File;
      Mp4FileReader Mp4FR;
      /**
       * Used only to show error Toasts.
       */
      private Context context;

      public GetMeta(Context context) {
         this.context=context;
      }

      /**
       * Reads the file and fills the header and common tag fields, returning true on success. Any
       * exception, including an unreadable or unsupported file, is shown as a Toast and gives
       * false; fields set before the failure keep their new values.
       */
      public boolean LoadFileInfos(File file){
         TagOptionSingleton.getInstance().setAndroid(true);
         try{
         audioFile = AudioFileIO.read(file);
        
         AudioHeader audioHeader=audioFile.getAudioHeader();
         // Each header field falls back to a placeholder when the file has no header, for example
         // Lenght becomes 0 and VBit false.
         Bitrate = audioHeader!=null?audioHeader.getBitRate():"0 Kbps";
         SampleRate = audioHeader!=null? audioHeader.getSampleRate():"0 Hz";
         Channels = audioHeader!=null? audioHeader.getChannels():"0";
         Format = audioHeader!=null? audioHeader.getFormat():"Unknown Format";
         EncType = audioHeader!=null? audioHeader.getEncodingType():"Unknown Encoder";
         Lenght = audioHeader!=null? audioHeader.getTrackLength():0;
         VBit =  audioHeader!=null? audioHeader.isVariableBitRate():false;

         Tag tag= audioFile.getTag();
         // A missing tag or an empty value both give the placeholder: an ARTIST of "" yields
         // "Unknown Artist", and a missing YEAR yields "0000".
         TARTIST =tag !=null && !tag.getFirst(FieldKey.ARTIST ).isEmpty() ? tag.getFirst(FieldKey.ARTIST) : "Unknown Artist";
         TALBUM =tag !=null && !tag.getFirst(FieldKey.ALBUM).isEmpty() ? tag.getFirst(FieldKey.ALBUM) : "Unknown Album";
         TTITLE =tag !=null && !tag.getFirst(FieldKey.TITLE).isEmpty()? tag.getFirst(FieldKey.TITLE) : "Unknown Title";
         TCOMMENT=tag !=null && !tag.getFirst(FieldKey.COMMENT).isEmpty()? tag.getFirst(FieldKey.COMMENT) : "No Comment";
         TYEAR =tag !=null && !tag.getFirst(FieldKey.YEAR).isEmpty()? tag.getFirst(FieldKey.YEAR) : "0000";
         TTRACK =tag !=null && !tag.getFirst(FieldKey.TRACK).isEmpty()? tag.getFirst(FieldKey.TRACK) : "0";
         TDISC_NO =tag !=null && !tag.getFirst(FieldKey.DISC_NO).isEmpty()? tag.getFirst(FieldKey.DISC_NO) : "0";
         TCOMPOSER =tag !=null && !tag.getFirst(FieldKey.COMPOSER).isEmpty()? tag.getFirst(FieldKey.COMPOSER) : "Unknown Composer";
         TARTIST_SORT =tag !=null && !tag.getFirst(FieldKey.ARTIST_SORT).isEmpty()? tag.getFirst(FieldKey.ARTIST_SORT) : "";
         TGENRE =tag !=null && !tag.getFirst(FieldKey.GENRE).isEmpty()? tag.getFirst(FieldKey.GENRE) : "Unknown Genre";

         // HasPicture and ImgData are only ever set here, never cleared, so on a reused GetMeta a
         // file without artwork leaves the earlier picture in place.
         if(tag!=null && tag.getFirstArtwork() !=null){ 
            HasPicture=true;
            Artwork artwork=tag.getFirstArtwork();
            ImgData = artwork.getBinaryData(); 
         }
         return true;
         }catch (Exception e){
         	Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
         }
         return false;
      }

      /**
       * Reads the file as an MP3 and fills the picture, header and ID3 fields. A read error, or a
       * non-MP3 file failing the cast, is shown as a Toast and gives false. It returns true only
       * when the file yields a tag.
       */
      public boolean LoadMp3(File file){
         TagOptionSingleton.getInstance().setAndroid(true);
          boolean inOk=false;
          try{
         // The cast is inside the try, so a ClassCastException for another format is caught like
         // any read error.
         mp3File= (MP3File) AudioFileIO.read(file); 
          } catch (Exception e) {
        	  Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show(); 
              return inOk;
          }
         if(mp3File !=null){
            // The header is taken here, but its values are copied only inside the V1|V2 branch
            // below.
            MP3AudioHeader audioH= (MP3AudioHeader) mp3File.getAudioHeader(); 
            if(mp3File.getTag() !=null){  
           	   Tag tag =mp3File.getTag();
               // The first artwork of the combined tag supplies ImgData, its size and both type
               // fields; without artwork they keep earlier values.
               if(tag!=null && tag.getFirstArtwork() !=null){ 
               HasPicture=true;
               Artwork artwork=tag.getFirstArtwork();
               ImgData = artwork.getBinaryData(); 
               w = artwork.getWidth();
               h = artwork.getHeight();
               Mtype = artwork.getMimeType();
               Ptype = artwork.getPictureType();
            }
      
               // These locals shadow the V1 and V2 fields, which this method leaves untouched.
               boolean V1 = mp3File.getID3v1Tag()!=null;
               boolean V2= mp3File.getID3v2Tag()!=null;

               // The non-short-circuit | gives the same result as || here, since both sides are
               // plain booleans.
               if(V1|V2){ 
            	   
                  ID3v1Tag v1tag = mp3File.getID3v1Tag();
                  AbstractID3v2Tag v2tag = mp3File.getID3v2Tag();

                  // Records which tags exist, so a caller can tell an absent tag from a tag with
                  // empty values.
                  hasv1Tag= mp3File.hasID3v1Tag();
                  hasv2Tag= mp3File.hasID3v2Tag();

                  Mp3TrackLenght=audioH.getTrackLength(); 
                  Mp3Samplerate=audioH.getSampleRate();
                  Mp3Bitrate=audioH.getBitRate();
                  Mp3Channels=audioH.getChannels();
                  Mp3Emph=audioH.getEmphasis();
                  Mp3Encoder=audioH.getEncoder();
                  Mp3EncType=audioH.getEncodingType();
                  Mp3format=audioH.getFormat();
                  Mp3StartByte = audioH.getMp3StartByte();  
                  Mp3MpegLayer = audioH.getMpegLayer();
                  Mp3MpegV = audioH.getMpegVersion();
                  Mp3Nframes = audioH.getNumberOfFrames();
                  Mp3NFEstimate = audioH.getNumberOfFramesEstimate();
                  Mp3IsCopyRight= audioH.isCopyrighted() ;
                  Mp3IsOriginal= audioH.isOriginal();
                  Mp3IsPadding=audioH.isPadding();
                  Mp3IsProtected=audioH.isProtected();
                  Mp3IsPrivate=  audioH.isPrivate();

                  // ID3v1 fields are read through FieldKey; an ID3v1 genre stored as a number
                  // comes back as its name.
                  if(mp3File.hasID3v1Tag()){
                     V1Artist=v1tag.getFirst(FieldKey.ARTIST);
                     V1Album=v1tag.getFirst(FieldKey.ALBUM);
                     V1Title=v1tag.getFirst(FieldKey.TITLE);
                     V1Comment=v1tag.getFirst(FieldKey.COMMENT);
                     V1Year=v1tag.getFirst(FieldKey.YEAR);
                     V1Track=v1tag.getFirst(FieldKey.TRACK);
                     V1Genre=v1tag.getFirst(FieldKey.GENRE);
                  }

                  if(mp3File.hasID3v2Tag()){
                     // ID3v2 values are read by raw frame identifier rather than FieldKey. The
                     // year goes through FieldKey, so v2.3's TYER and v2.4's TDRC both give it,
                     // and so does the genre, so a genre stored as its number reads as its name.
                     V2Artist=v2tag.getFirst("TPE1");
                     V2Album=v2tag.getFirst("TALB");
                     V2Year=v2tag.getFirst(FieldKey.YEAR);
                     V2Track=v2tag.getFirst("TRCK");
                     V2BPM=v2tag.getFirst("TBPM");
                     V2Comment=v2tag.getFirst("COMM");
                     V2Composer=v2tag.getFirst("TCOM");
                     V2Genre=v2tag.getFirst(FieldKey.GENRE);
                     V2Publisher=v2tag.getFirst("TPUB");
                     V2Title=v2tag.getFirst("TIT2");
                     V2Url=v2tag.getFirst("WOAR");
                     V2OrgA=v2tag.getFirst("TOPE");
                     V2Copyright=v2tag.getFirst("TCOP");
                     V2Enc=v2tag.getFirst("TENC");
                  }  
               }
               // Reached whenever the file has a tag, even when neither ID3 branch above ran.
               inOk=true;
            }
         }else{
            // Resets the header fields to empty, zero or false when no MP3File was obtained.
            Mp3TrackLenght=0;
            Mp3Samplerate="";
            Mp3Bitrate="";
            Mp3Channels="";
            Mp3Emph="";
            Mp3Encoder="";
            Mp3EncType="";
            Mp3format="";
            Mp3StartByte = 0;  
            Mp3MpegLayer = "";
            Mp3MpegV = "";
            Mp3Nframes = 0;
            Mp3NFEstimate = 0;
            Mp3IsCopyRight= false;
            Mp3IsOriginal= false;
            Mp3IsPadding= false;
            Mp3IsProtected= false;
            Mp3IsPrivate= false;
         }
          return inOk;
      }

      /**
       * Fills the ogg fields from the Vorbis comment tag of the file loaded by LoadFileInfos. For
       * any other format the cast throws ClassCastException, which is not caught here.
       */
      public void LoadOgg(){
         TagOptionSingleton.getInstance().setAndroid(true);
         VorbisCommentTag ovtag = (VorbisCommentTag) audioFile.getTag();
         oggAlbum=ovtag.getFirst(VorbisCommentFieldKey.ALBUM);
         oggArtist=ovtag.getFirst(VorbisCommentFieldKey.ARTIST);
         oggBPM=ovtag.getFirst(VorbisCommentFieldKey.BPM);
         oggComment=ovtag.getFirst(VorbisCommentFieldKey.COMMENT);
         oggComposer=ovtag.getFirst(VorbisCommentFieldKey.COMPOSER);
         oggCopyright=ovtag.getFirst(VorbisCommentFieldKey.COPYRIGHT);
         oggOrgA=ovtag.getFirst(VorbisCommentFieldKey.ORIGINAL_ARTIST);
         oggGenre=ovtag.getFirst(VorbisCommentFieldKey.GENRE);
         oggTitle=ovtag.getFirst(VorbisCommentFieldKey.TITLE);
         oggTrack=ovtag.getFirst(VorbisCommentFieldKey.TRACKNUMBER);
         oggYear=ovtag.getFirst(VorbisCommentFieldKey.DATE);
         // ImgData and oggMimeType are overwritten with whatever the tag's artwork accessors
         // return.
         ImgData=ovtag.getArtworkBinaryData();
         oggMimeType=ovtag.getArtworkMimeType();
      }



      /**
       * Fills the Flac fields from the Vorbis comment block inside the FLAC tag of the file loaded
       * by LoadFileInfos, and takes its first picture block. A non-FLAC file makes the cast throw.
       */
      public void LoadFlac(){
         TagOptionSingleton.getInstance().setAndroid(true);
         FlacTag tag   = (FlacTag) audioFile.getTag();
         VorbisCommentTag vorbisTag=tag.getVorbisCommentTag ();

         FlacAlbum=vorbisTag.getFirst(VorbisCommentFieldKey.ALBUM);
         FlacArtist=vorbisTag.getFirst(VorbisCommentFieldKey.ARTIST);
         FlacBPM=vorbisTag.getFirst(VorbisCommentFieldKey.BPM);
         FlacComment=vorbisTag.getFirst(VorbisCommentFieldKey.COMMENT);
         FlacComposer=vorbisTag.getFirst(VorbisCommentFieldKey.COMPOSER);
         FlacCopyright=vorbisTag.getFirst(VorbisCommentFieldKey.COPYRIGHT);
         FlacOrgA=vorbisTag.getFirst(VorbisCommentFieldKey.ORIGINAL_ARTIST);
         FlacGenre=vorbisTag.getFirst(VorbisCommentFieldKey.GENRE);
         FlacTitle=vorbisTag.getFirst(VorbisCommentFieldKey.TITLE);
         FlacTrack=vorbisTag.getFirst(VorbisCommentFieldKey.TRACKNUMBER);
         FlacYear=vorbisTag.getFirst(VorbisCommentFieldKey.DATE);

         // Only the first picture block is used; with none, ImgData and the picture fields keep
         // their values.
         if(!tag.getImages().isEmpty()){
            MetadataBlockDataPicture img=(MetadataBlockDataPicture)  tag.getImages().get(0);
            ImgData=img.getImageData();
            FlacMimeType=img.getMimeType();
            flacH=img.getHeight();
            Flacw=img.getWidth();
         }

      }

      /**
       * Fills the MP4 fields from the MP4 tag of the file loaded by LoadFileInfos; a file of
       * another format makes the cast throw.
       */
      public void LoadMp4(){
        	 TagOptionSingleton.getInstance().setAndroid(true);
	 	 
	 	 
	         Mp4Tag mp4tag= (Mp4Tag) audioFile.getTag();
	
	
	         MP4Artist=mp4tag.getFirst(Mp4FieldKey.ARTIST);
	         MP4Album=mp4tag.getFirst(Mp4FieldKey.ALBUM);
	         MP4Title=mp4tag.getFirst(Mp4FieldKey.TITLE);
	         MP4Composer=mp4tag.getFirst(Mp4FieldKey.COMPOSER);
	         MP4BPM=mp4tag.getFirst(Mp4FieldKey.BPM);
	         MP4Comment=mp4tag.getFirst(Mp4FieldKey.COMMENT);
	         MP4Copyright=mp4tag.getFirst(Mp4FieldKey.COPYRIGHT);
	         MP4OrgA=mp4tag.getFirst(Mp4FieldKey.ORIGINAL_ARTIST);
	         MP4Genre=mp4tag.getFirst(Mp4FieldKey.GENRE);
	         MP4Track=mp4tag.getFirst(Mp4FieldKey.TRACK);
	         MP4Year=mp4tag.getFirst(Mp4FieldKey.DAY);
	     
	 
	         // ImgData is replaced only when the file has cover art.
	         Artwork covrArtField=mp4tag.getFirstArtwork();  
	         if (covrArtField != null) {
	        	 ImgData = covrArtField.getBinaryData();
	         }

      }

      /**
       * Sets ImgData as the artwork of the file's ID3v2 tag (a new tag when it has none), in place of
       * the pictures it had, keeping its text frames. The file is saved even if creating the field
       * failed.
       */
      public void SaveMp3Art(){
         TagOptionSingleton.getInstance().setAndroid(true);
         // An existing ID3v2 tag of any version is converted to v2.4, so the tag saved back is
         // always v2.4.
         ID3v24Tag id3v2= mp3File.hasID3v2Tag() ? mp3File.getID3v2TagAsv24() : new ID3v24Tag ();
         Artwork artwork=new AndroidArtwork();
         artwork.setBinaryData(ImgData); // the binary data
         // The MIME type is taken from the image bytes' signature rather than a file name, so
         // ImgData must hold the raw image data.
         artwork.setMimeType(ImageFormats.getMimeTypeForBinarySignature(ImgData));
         try{
            // The old artwork is deleted first so the new picture replaces it instead of being
            // added alongside.
            id3v2.deleteArtworkField();
            id3v2.setField(id3v2.createField(artwork));
         }catch(FieldDataInvalidException e){
        	 Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show(); }
        
         // The converted or new tag must be set on the file before save, or the save would write
         // the tag it already had.
         mp3File.setID3v2Tag(id3v2);
         try{ mp3File.save();
         }catch(IOException |  TagException e){ 
        	 Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();  }
         
      }

      /**
       * Writes either the ID3v1 tag (V1 true) or the ID3v2 tag (V1 false), never both. The ID3v1
       * tag is built from scratch as v1.1, which holds the track; the ID3v2 one starts from the
       * file's, so frames not set here stay. Requires a successful LoadMp3.
       */
      public boolean SaveMp3Tags(boolean V1){
         TagOptionSingleton.getInstance().setAndroid(true);
        
         try{    
         if(V1){
            // Setting each field on a fresh tag means any ID3v1 value not listed here is dropped
            // from the file.
            ID3v1Tag id3v1=new ID3v11Tag();
            id3v1.setField(FieldKey.ALBUM,V1Album);
            id3v1.setField(FieldKey.ARTIST,V1Artist);
            id3v1.setField(FieldKey.COMMENT,V1Comment);
            id3v1.setField(FieldKey.GENRE,V1Genre);
            id3v1.setField(FieldKey.TRACK,V1Track);
            id3v1.setField(FieldKey.YEAR,V1Year);
            id3v1.setField(FieldKey.TITLE,V1Title);
            mp3File.setID3v1Tag(id3v1);
         }
         else{
            ID3v24Tag id3v2 = mp3File.hasID3v2Tag() ? mp3File.getID3v2TagAsv24() : new ID3v24Tag();
            id3v2.setField(FieldKey.ALBUM,V2Album);
            id3v2.setField(FieldKey.ARTIST,V2Artist);
            id3v2.setField(FieldKey.COMMENT,V2Comment);
            id3v2.setField(FieldKey.GENRE,V2Genre);
            id3v2.setField(FieldKey.TRACK,V2Track);
            id3v2.setField(FieldKey.YEAR,V2Year);
            id3v2.setField(FieldKey.TITLE,V2Title);         
            id3v2.setField(FieldKey.BPM,V2BPM);
            id3v2.setField(FieldKey.COMPOSER,V2Composer);
            id3v2.setField(FieldKey.ENCODER,V2Enc);
            id3v2.setField(FieldKey.RECORD_LABEL,V2Publisher);
            id3v2.setField(FieldKey.URL_OFFICIAL_ARTIST_SITE,V2Url);
            ID3v24Frame copyright = new ID3v24Frame("TCOP");
            copyright.setBody(new FrameBodyTCOP(TextEncoding.ISO_8859_1, V2Copyright));
            id3v2.setFrame(copyright);
            id3v2.setField(FieldKey.ORIGINAL_ARTIST,V2OrgA);
         
               mp3File.setID3v2Tag(id3v2);
         }
         	// Saves whichever tag was replaced above. setField's FieldDataInvalidException is a
         	// TagException, so a bad value lands in the catch below and nothing is saved.
         	mp3File.save();
            return true;
         }catch (IOException |TagException  e){  
        	 Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show(); 
         } 
       

         return false;

      }
      
      /**
       * Writes the ogg fields into the tag of the file loaded by LoadFileInfos and commits it to
       * disk. It returns false after a Toast when a field is rejected or the write fails.
       */
      public boolean SaveOgg(){
       TagOptionSingleton.getInstance().setAndroid(true);
       VorbisCommentTag ovtag = (VorbisCommentTag) audioFile.getTag();
       boolean inOk=true;
       try{
       // Fields are set by their Vorbis comment names, so each call replaces that name's existing
       // value.
       ovtag.setField("ALBUM",oggAlbum);
       ovtag.setField("ARTIST",oggArtist);
       ovtag.setField("BPM",oggBPM);
       ovtag.setField("COMMENT",oggComment);
       ovtag.setField("COMPOSER",oggComposer);
       ovtag.setField("COPYRIGHT",oggCopyright);
       ovtag.setField("ORIGINAL ARTIST",oggOrgA);
       ovtag.setField("GENRE",oggGenre);
       ovtag.setField("TITLE",oggTitle);
       ovtag.setField("TRACKNUMBER",oggTrack);
       ovtag.setField("DATE",oggYear);
       
       // commit writes the changed tag back into the file that LoadFileInfos read.
       audioFile.commit();
       }catch (FieldDataInvalidException  | CannotWriteException e) { 
       	e.printStackTrace();
       	Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show(); inOk=false;
       }
    return inOk;
       }

      /**
       * Writes the Flac fields into the FLAC file's Vorbis comment block and commits it. It
       * returns false after a Toast when a field is rejected or the write fails; pictures are left
       * as they are.
       */
      public boolean SaveFlac(){
         boolean inOk=true;
         TagOptionSingleton.getInstance().setAndroid(true);
         FlacTag tag   = (FlacTag) audioFile.getTag();
         VorbisCommentTag vorbisTag=tag.getVorbisCommentTag ();

         try{
            vorbisTag.setField("ALBUM",FlacAlbum);
            vorbisTag.setField("ARTIST",FlacArtist);
            vorbisTag.setField("BPM",FlacBPM);
            vorbisTag.setField("COMMENT",FlacComment);
            vorbisTag.setField("COMPOSER",FlacComposer);
            vorbisTag.setField("COPYRIGHT",FlacCopyright);
            vorbisTag.setField("ORIGINAL ARTIST",FlacOrgA);
            vorbisTag.setField("GENRE",FlacGenre);
            vorbisTag.setField("TITLE",FlacTitle);
            vorbisTag.setField("TRACKNUMBER",FlacTrack);
            vorbisTag.setField("DATE",FlacYear);
            
            audioFile.commit (); 

         }catch (CannotWriteException | FieldDataInvalidException e) {
        	 Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show(); inOk=false;  }

         return inOk ; 
      }

      /**
       * Writes the MP4 fields back into the tag of the file loaded by LoadFileInfos and commits.
       * It returns false after a Toast on a rejected value or failed write. MP4BPM, MP4Genre and
       * MP4Track must be non-null, since isEmpty is called on them.
       */
      public boolean SaveMp4(){
    	  boolean inOk=true;
	         TagOptionSingleton.getInstance().setAndroid(true);
	         Mp4Tag mp4tag= (Mp4Tag) audioFile.getTag();
	         
	        
	       

	        
	         try {
	             // Each createField and setField pair replaces that atom's current value.
	             mp4tag.setField(mp4tag.createField(Mp4FieldKey.ARTIST,MP4Artist));
	      	 	 mp4tag.setField(mp4tag.createField(Mp4FieldKey.ALBUM,MP4Album));
	             mp4tag.setField(mp4tag.createField(Mp4FieldKey.TITLE,MP4Title));
	             mp4tag.setField(mp4tag.createField(Mp4FieldKey.COMPOSER,MP4Composer));
	             // BPM, genre and track accept only a number or a standard genre, so an empty one is removed.
	             if(MP4BPM.isEmpty()){ mp4tag.deleteField(Mp4FieldKey.BPM); }else{ mp4tag.setField(mp4tag.createField(Mp4FieldKey.BPM,MP4BPM)); }
	             mp4tag.setField(mp4tag.createField(Mp4FieldKey.COMMENT,MP4Comment));
	             mp4tag.setField(mp4tag.createField(Mp4FieldKey.COPYRIGHT,MP4Copyright));
	             mp4tag.setField(mp4tag.createField(Mp4FieldKey.ORIGINAL_ARTIST,MP4OrgA));
	             if(MP4Genre.isEmpty()){ mp4tag.deleteField(Mp4FieldKey.GENRE); }else{ mp4tag.setField(mp4tag.createField(Mp4FieldKey.GENRE,MP4Genre)); }
	             if(MP4Track.isEmpty()){ mp4tag.deleteField(Mp4FieldKey.TRACK); }else{ mp4tag.setField(mp4tag.createField(Mp4FieldKey.TRACK,MP4Track)); }
	             // The year goes into the DAY atom, the same one LoadMp4 reads.
	             mp4tag.setField(mp4tag.createField(Mp4FieldKey.DAY,MP4Year));
	             audioFile.commit();

	         }catch (FieldDataInvalidException | CannotWriteException e) {  
	        	 Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
	        	 inOk=false;
	         }
	       

	         return inOk ;
         
      }

      /**
       * Strips the ID3v1 tag when DeleteV1 is set and the ID3v2 tag when DeleteV2 is set, working on f
       * directly rather than through LoadMp3. If the file cannot be opened for writing, nothing is
       * deleted.
       */
      public void DeleteMp3Tags(File f){
    	  
         TagOptionSingleton.getInstance().setAndroid(true);
         RandomAccessFile Raf=null;
        
         try
         {
            // Mode "rw" opens the file for reading and writing and creates it when it does not
            // exist.
            Raf = new RandomAccessFile(f, "rw");
         }catch (FileNotFoundException e){  
        	 Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
         }

         if(Raf!=null){
      	   
            if(DeleteV1){
            
               // A fresh tag object serves only to run its delete on the open file; no tag content
               // is involved.
               ID3v1Tag id3v1=new ID3v1Tag();
               try{  id3v1.delete(Raf);
               }catch (IOException e){  
            	   Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
               }
            }
            if(DeleteV2){
               // Same pattern for the ID3v2 tag, run after any ID3v1 removal on the same open
               // file.
               ID3v24Tag id3v2 = new ID3v24Tag();
               try{ id3v2.delete(Raf);
               }catch (IOException e) {  
            	  Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
              }
            }
            // The file is closed even when a delete above failed, since each delete catches its
            // own IOException.
            try{  Raf.close();
            }catch (IOException e){  
           	    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
         }
      }

   }

}
