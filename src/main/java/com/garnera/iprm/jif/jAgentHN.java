/*
 * Gives Java callers a native library for licenses, sessions, entity setup and MP4 decryption. The
 * static block loads a chain of shared libraries when the class is first initialized, picking one
 * of two name sets by CW_FLAG. Every public method forwards its arguments unchanged to a private
 * native counterpart and returns that result as is. Only init does extra Java work, writing an
 * identifier file after the native setup call. The natives are instance methods, so callers work
 * through a jAgentHN object.
 */
package com.garnera.iprm.jif;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

/** 
 * This is java interface class to IPRM 
 */
public class jAgentHN
{
    static String logtitle = "jAgentHN";

    /**
     * False here, so the static block takes the else branch and loads the IPRM_ names; the
     * CWED1IPRM_ names load only when this is true.
     */
    private static boolean CW_FLAG = false;

    static {
	String theLib = "IPRM_JNI";
        try {	 
            System.out.println(  "BEFORE starting to loadlibraries"); 
            // The loadLibrary calls run in the written order and stop at the first one that
            // throws, so a failure leaves every later library in that list unloaded.
            if (CW_FLAG) {
                System.loadLibrary("CWED1IPRM_Common");      
                System.loadLibrary("CWED1IPRM_Transport");
                System.loadLibrary("CWED1IPRM_CryptoLibrary");    
                System.loadLibrary("CWED1IPRM_CertLibrary");     
                System.loadLibrary("CWED1IPRM_SecurityProcessor");  
                System.loadLibrary("CWED1IPRM_ESBThin");         
                System.loadLibrary("CWED1IPRM_RightManagement"); 
                System.loadLibrary("CWED1IPRM_DRMRulesConverter"); 
                System.loadLibrary("CWED1IPRM_ThinAgent");	 
                System.loadLibrary("CWED1IPRM_JNI"); 
            }
            else {
                System.loadLibrary("IPRM_Common");      
                System.loadLibrary("IPRM_Transport");
                System.loadLibrary("IPRM_CryptoLibraryRobust"); 
                System.loadLibrary("IPRM_CertLibrary");         
                System.loadLibrary("IPRM_SecurityProcessor");   
                System.loadLibrary("IPRM_ESBThin");             
                System.loadLibrary("IPRM_RightManagement");     
                System.loadLibrary("IPRM_DRMRulesConverter");   
                System.loadLibrary("IPRM_ThinAgent");	      
                System.loadLibrary("IPRM_JNI");	      
            }

            System.out.println("loadlibraries DONE");
        }
        catch (UnsatisfiedLinkError e1) {
		System.out.println("EXCEPTION : UnsatisfiedLinkError "+theLib);
		System.out.println(e1);
        } catch (java.lang.SecurityException e) {
		System.out.println("EXCEPTION : SecurityException while loading "+theLib);
	} catch(Exception egen) {
		System.out.println("ERROR : "+egen.toString());
	}
    }
    
    
    /**
     * The native setup runs first and its code is returned unchanged; the file work after it
     * cannot alter that value, and its IOException is only printed. iprmHomeDir is joined to the
     * file name with no separator, so it must already end with one: "dir/" gives "dir/iDID.txt".
     */
    public int init(
		    String entity, 
		    String role, 
		    String IPaddr,
		    boolean resetIPRM,
		    String proDir,
		    String iprmHomeDir)
    {
        Log.d(logtitle,"before calling native iprmInit");
        int retval = iprmInit(entity,role,IPaddr,resetIPRM,proDir,iprmHomeDir);
        // 55 random bytes from a Random seeded with the current millisecond time, so two calls in
        // the same millisecond produce the same bytes.
        byte[] id = new byte[55];
        Random rnd = new Random();
        rnd.setSeed(System.currentTimeMillis());
        rnd.nextBytes(id);
        String idstr = new String(id);
        FileWriter writer;
        try {
            String idPath = iprmHomeDir+"iDID.txt";
            File fp = new File(idPath);
            // Written only when the file is absent, so the first identifier stays and the bytes
            // made by later init calls go unused.
            if (!fp.exists()){                 	        
                Log.d(logtitle,"creating iDID.txt, id ="+idstr);
                fp.createNewFile();  
                writer = new FileWriter(fp,true);
                writer.append(idstr);
                writer.flush();
                writer.close();  
            }                
        } catch (  IOException e1) {
            e1.printStackTrace();
        }    
        return retval;
    }

    public int close()
    {
        return iprmClose();
    }
        
    public int terminateSession(String ssid)
    {
        return iprmTerminateSession(ssid);
    }    

    /**
     * Like the other public wrappers here, adds no Java-side checks; the caller allocates
     * byte8offset and it is handed to native code as is.
     */
    public int getMP4Offset(String fname, byte[] byte8offset)
    {
        return iprmGetMP4Offset(fname,byte8offset);
    }

    /**
     * aPacketLen is its own argument beside ainPacket, and aOutPacket and inOffset are
     * caller-allocated; nothing here compares these lengths.
     */
    public int decryptMP4(
			  String  aSSID,
			  byte[]  ainPacket, 
			  int     aPacketLen,
			  byte[]  aOutPacket, 
			  byte[]  inOffset)
    {
	return iprmDecryptMP4(aSSID, ainPacket, aPacketLen, aOutPacket, inOffset);
    }
    
    public int getSMProtectedBlobFromMP4(String fname, byte[]   outPblob)
    {
        return iprmGetSMProtectedBlobFromMP4(fname,outPblob);        
    }

    public String establishSessionForLicensedContent(String contID, 
						     String destName, 
						     String destRealm,
						     String entity,
						     String rightsRequestAction,
						     String rightsRequestString)
    {
        return iprmEstablishSessionForLicensedContent(contID,destName, 
						      destRealm,entity,rightsRequestAction,
						      rightsRequestString);
    }
    
    public int deleteLicense(String contentID)
    {
        return iprmDeleteLicense(contentID);
    }
        
    public String cloneLicense(String origContID, String cloneContID, String encAlg, String authAlg, String contDataFormat)
    {
        return iprmCloneLicense(origContID, cloneContID, encAlg, authAlg, contDataFormat);

    }

    /**
     * All eleven arguments, including the rental values that SMVODRules also carries, go to native
     * code in this order.
     */
    public String createLicense(String content,
						byte[] inCK,
						String url,
						String encAlg,
						String authAlg,
						String df,
						boolean rentalFlag,
						long playStartTime,
						long playWindow,
				     		long expiryTime,
				        	boolean updateFlag)
	{
        return iprmCreateLicense(content,inCK,url,encAlg,authAlg,df,rentalFlag,playStartTime,playWindow,expiryTime,updateFlag);
    }

    /**
     * The caller creates ruleobj, and the native method receives that object reference itself
     * alongside the content id.
     */
    public int getSMVODRule(String inContent,SMVODRules ruleobj) {
    	return iprmGetSMVODRule(inContent,ruleobj);
    }
    
    public String getHostID()
    {
        return iprmGetHostID();        
    }

    public int getEntityConfigSize(String principal,String realm,String type){
		return iprmGetEntityConfigSize(principal, realm, type);        
    }
    
    /**
     * blobLen is passed as its own value next to blob; nothing here ties it to blob.length.
     */
    public int createEntity(
			    String KDCname,
			    String KDCrealm,
			    String principal,
			    String TimeServerName, 
			    int blobLen,
			    byte[] blob)
    {
	return iprmCreateEntity(KDCname, KDCrealm, principal, TimeServerName, blobLen, blob);        
    }
    
    public int enroll(byte[] entityConfig)
    {
        return iprmEnroll(entityConfig);        
    }
    
    
    /**
     * Being private, these natives are reachable only through the public wrappers above, each of
     * which calls exactly one of them.
     */
    private native int iprmInit(String entity, 
				String role, 
				String IPaddr,
				boolean resetIPRM,
				String proDir,
				String iprmHomeDir
				);
    
    private native int iprmClose();
    
    private native int iprmTerminateSession(String ssid);
    
    private native int iprmDecryptMP4(String aSSID, byte[] ainPacket, int aPacketLen, byte[] aOutPacket, byte[] inOffset);
    
    private native int iprmGetMP4Offset(String fname, byte[] byte8offset);
    
    private native int iprmGetSMProtectedBlobFromMP4(String fname,byte[]   outPblob);        

    private native String iprmEstablishSessionForLicensedContent(String contID,
								 String destName,
								 String destRealm,
								 String entity,
								 String rightsRequestAction,
								 String rightsRequestString);
    private native int iprmDeleteLicense(String contentID);
    
    private native String iprmCloneLicense(String origContID, String cloneContID, String encAlg, String authAlg, String contDataFormat);
    
    private native String iprmCreateLicense(String content,
						byte[] inCK,
						String url,
						String encAlg,
						String authAlg,
						String df,
						boolean rentalFlag,
						long playStartTime,
						long playWindow,
				     		long expiryTime,
				        	boolean updateFlag);
    
    private native int iprmGetSMVODRule(String inContent,SMVODRules ruleobj);
   
    private native int iprmGetEntityConfigSize(String principal,String realm,String type);

    private native String iprmGetHostID();
    
    private native int iprmEnroll(byte[] entityConfig);
    
    private native int iprmCreateEntity(
					String KDCname,
					String KDCrealm,
					String principal,
					String TimeServerName, 
					int blobLen,
					byte[] blob);
}
