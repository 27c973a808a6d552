/*
 * Models a chat message as a Parse object holding text or a file, a read flag, an optional call,
 * and both a pointer and an id string for sender and recipient. between builds an unsaved, unread
 * message that the caller fills in and saves. localPhotoPath lives only in memory, alongside the
 * stored fields.
 */
package app.chat.model;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Message")
public class Message extends ParseObject {

	/**
	 * Kept in memory only: it is never put into the record, so it is not saved and is lost when
	 * the message is queried again.
	 */
	public String localPhotoPath;

	public Message() {
		// Passing "_Automatic" lets the Parse SDK take the class name from the @ParseClassName
		// annotation.
		super("_Automatic");
	}

	public static ParseQuery<Message> getQuery() {
		return new ParseQuery<>(Message.class);
	}

	/**
	 * A new, unread message from one user to another.
	 */
	public static Message between(AppUser from, AppUser to) {
		Message message = new Message();
		message.setFromUser(from);
		// The id strings copy getObjectId at this moment, so both users must already be saved or
		// the ids are null.
		message.setFromUserId(from.getObjectId());
		message.setToUser(to);
		message.setToUserId(to.getObjectId());
		message.setRead(false);
		return message;
	}

	public Call getCall() {
		return (Call) getParseObject("call");
	}

	public String getMessage() {
		return getString("message");
	}

	public void setMessage(String message) {
		put("message", message);
	}

	public ParseFile getMessageFile() {
		Object file = get("messageFile");
		// Returns null when the field is absent or holds anything other than a ParseFile.
		if (file == null || !(file instanceof ParseFile)) {
			return null;
		}
		return (ParseFile) file;
	}

	public boolean isFileUploaded() {
		return getBoolean("fileUploaded");
	}

	public void setFileUploaded(boolean fileUploaded) {
		put("fileUploaded", fileUploaded);
	}

	/**
	 * The local path of a photo while it uploads, from localPhotoPath.
	 */
	public String getLocalPhotoPath() {
		return localPhotoPath;
	}

	public boolean isMessageFile(){
		return getBoolean("isMessageFile");
	}
	public void setIsMessageFile(boolean isMessageFile){
		put("isMessageFile", isMessageFile);
	}

	public void setConnectionsId(String connectionsId) {
		put("ConnectionsId", connectionsId);
	}


	public boolean isRead() {
		try {
			// Blocks on a fetch when only a pointer is loaded. A failed fetch is printed and the
			// message reads as unread.
			return this.fetchIfNeeded().getBoolean("read");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	public void setRead(boolean read) {
		put("read", read);
	}
	public AppUser getToUser(){
		return (AppUser)getParseObject("toUser");
	}

	public void setToUser(AppUser user){
		put("toUser", user);
	}

	public void setToUserId(String userId){
		put("toUserId", userId);
	}
	public AppUser getFromUser(){
		return (AppUser)getParseObject("fromUser");
	}

	public void setFromUser(AppUser user){
		put("fromUser", user);
	}
	public String getFromUserId(){
		return getString("fromUserId");
	}
	public void setFromUserId(String fromUserId){
		put("fromUserId", fromUserId);
	}
}
