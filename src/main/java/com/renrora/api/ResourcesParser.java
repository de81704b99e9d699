/*
 * Builds lists of API objects from an XML response through SAX callbacks. startElement creates a
 * fresh object for each recognised tag and fills it from the tag's attributes. characters appends
 * text content to the object whose tag is open. endElement appends the finished object to its
 * public list or attaches it to its parent. State passes between callbacks through one "current"
 * field per object kind and boolean flags for open tags, so the handler relies on start, text and
 * end events arriving in document order; callers then read results through the getters, the
 * blocked-user filter, the joined error messages or the first-entry shortcuts.
 */
package com.renrora.api;

import com.renrora.api.pojo.Comment;
import com.renrora.api.pojo.Dm;
import com.renrora.api.pojo.Element;
import com.renrora.api.pojo.Item;
import com.renrora.api.pojo.Notice;
import com.renrora.api.pojo.Notif;
import com.renrora.api.pojo.Promo;
import com.renrora.api.pojo.Star;
import com.renrora.api.pojo.Tag;
import com.renrora.api.pojo.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance collects the results of a parse, and nothing here clears the lists, so running a
 * second parse with the same instance appends to the first parse's results.
 */
public class ResourcesParser extends DefaultHandler { 

	/**
	 * The current item
	 */
	private Item _itemCurrent;

	/**
	 * The current comment
	 */
	private Comment _commentCurrent;

	/**
	 * The current dm
	 */
	private Dm _dmCurrent;

	/**
	 * The current notice
	 */
	private Notice _noticeCurrent;

	/**
	 * The current user
	 */
	private User _userCurrent;

	/**
	 * The current notif
	 */
	private Notif _notifCurrent;

	/**
	 * The current star
	 */
	private Star _starCurrent;

	/**
	 * The current promo
	 */
	private Promo _promoCurrent;

	/**
	 * The current error
	 */
	private Error _errorCurrent;

	/**
	 * The current element
	 */
	private Element _elementCurrent;

	/**
	 * The current tag
	 */
	private Tag _tagCurrent;


	/**
	 * Flags in the feed of items in progress
	 */
	private boolean _inItem = false;
	/**
	 * Most of these flags are set by startElement for the tag of the same name and cleared by
	 * endElement. characters reads _inElementValue, _inComment with _inBody, _inUser with
	 * _inFollowings, _inBlockedIds or _inBio, and _inError to decide where text goes, while
	 * endElement reads _inItem, _inComment, _inStar and _inDm to pick the owner of a finished
	 * user.
	 */
	private boolean _inElement = false;
	private boolean _inTag = false;
	private boolean _inUser = false;
	private boolean _inFollowings = false;
	private boolean _inBlockedIds = false;
	private boolean _inBio = false;
	private boolean _inComment = false;
	private boolean _inDm = false;
	private boolean _inNotice = false;
	private boolean _inBody = false;
	private boolean _inError = false;
	private boolean _inNotif = false;
	private boolean _inStar = false;
	private boolean _inPromo = false;
	private boolean _inElementValue = false;
	private boolean _inElementUrl = false;

	/**
	 * The feed of items
	 */
	public ArrayList<Item> items;

	/**
	 * The feed of comments
	 */
	public ArrayList<Comment> comments;

	/**
	 * The list of dms
	 */
	public ArrayList<Dm> dms;

	/**
	 * The list of users
	 */
	public ArrayList<User> users;

	/**
	 * The list of errors
	 */
	public ArrayList<Error> errors;

	/**
	 * The list of notifs
	 */
	public ArrayList<Notif> notifs;

	/**
	 * The list of stars
	 */
	public ArrayList<Star> stars;

	/**
	 * The list of notices
	 */
	public ArrayList<Notice> notices;

	/**
	 * The list of promos
	 */
	public ArrayList<Promo> promos;

	/**
	 * The default constructor
	 */
	public ResourcesParser() {
		// Every list starts empty, so after construction the getters return empty lists rather
		// than null when a response holds no matching tags.
		super();
		this.items = new ArrayList<Item>();
		this.comments = new ArrayList<Comment>();
		this.dms = new ArrayList<Dm>();
		this.users = new ArrayList<User>();
		this.errors = new ArrayList<Error>();
		this.notifs = new ArrayList<Notif>();
		this.stars = new ArrayList<Star>();
		this.notices = new ArrayList<Notice>();
		this.promos = new ArrayList<Promo>();
	}
	
	/**
	 * The constructor with data object
	 */
	public ResourcesParser( Data d ) {
		this();
	}
	
	/**
	 * The constructor with items list
	 */
	public ResourcesParser( ArrayList<Item> items ) {
		this();
		// The caller's list object becomes the items list, so parsed items are appended to it and
		// the caller sees them without calling getItems.
		this.items = items;
	}

	/**
	 * Dispatches on the tag's local name; only the first matching branch runs, and unknown tags
	 * and unlisted attribute names are ignored. The value and avatar branches create nothing and
	 * write into _elementCurrent or _userCurrent, so those tags are expected inside an element or
	 * a user that has already started.
	 */
	@Override
	public void startElement (String nameSpaceURI, String localName, String rawName, Attributes attributs) 
	throws SAXException  {

		// Traitement d'un debut d'element : si l'element considere est une balise ouvrante <item>, 
		// on initialise une nouvel element de la famille item, et
		// on remplit les valeurs des attributs de l'element courant

		if (localName.equals("item")) {
			// Indiquons que nous avons trouve  une nouvelle item
			_inItem = true;


			// Creons un nouvel item
			_itemCurrent = new Item();

			// Attribute values are passed on as the raw strings from the XML, including counts,
			// scores and timestamps, with no parsing or validation here.
			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				if (name.equals("site")) {
					_itemCurrent.setSite(value);}
				else if (name.equals("created_at")) {
					_itemCurrent.setCreatedAt(value);}
				else if (name.equals("id")) {
					_itemCurrent.setId(value);}
				else if (name.equals("site_id")) {
					_itemCurrent.setSiteId(value);}
				else if (name.equals("updated_at")) {
					_itemCurrent.setUpdatedAt(value);} 
				else if (name.equals("permalink")) {
					_itemCurrent.setPermalink(value);} 
				else if (name.equals("comments_count")) {
					_itemCurrent.setCommentsCount(value);} 
				else if (name.equals("vote_for_count")) {
					_itemCurrent.setVoteForCount(value);} 
				else if (name.equals("vote_against_count")) {
					_itemCurrent.setVoteAgainstCount(value);} 
				else if (name.equals("jadores")) {
					_itemCurrent.setJadores(value);} 
				else if (name.equals("score")) {
					_itemCurrent.setScore(value);} 
			}

		}

		else if (localName.equals("element")) {
			// Indiquons que nous avons trouve  un nouvel element
			_inElement = true;


			// Creons un nouvel element
			_elementCurrent = new Element();

			// An element belongs to an item: endElement adds it to _itemCurrent, while its text
			// and URL come later from a nested value tag.
			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				if (name.equals("type")) {
					_elementCurrent.setType(value);}
				else if (name.equals("pos")) {
					_elementCurrent.setPos(value);}
				else if (name.equals("name")) {
					_elementCurrent.setName(value);}
				else if (name.equals("slot")) {
					_elementCurrent.setSlot(value);}
				else if (name.equals("id")) {
					_elementCurrent.setId(value);} 
			}


		}


		else if (localName.equals("tag")) {
			// Indiquons que nous avons trouve  un nouvel element
			_inTag = true;


			// Creons un nouvel element
			_tagCurrent = new Tag();

			// Tags also attach to the current item when they close, so only name and id are read
			// from the tag itself.
			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				if (name.equals("name")) {
					_tagCurrent.setName(value);}
				else if (name.equals("id")) {
					_tagCurrent.setId(value);}
			}


		}


		else if (localName.equals("value")) {

			// The flag is set before the attributes are read so that characters routes this tag's
			// text into the current element's value, while the image size and url attributes go
			// straight onto the same element.
			_inElementValue = true;
			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				if (name.equals("original")) {
					_elementCurrent.setImageUrlOriginal(value);}
				else if (name.equals("big")) {
					_elementCurrent.setImageUrlBig(value);}
				else if (name.equals("medium")) {
					_elementCurrent.setImageUrlMedium(value);}
				else if (name.equals("small")) {
					_elementCurrent.setImageUrlSmall(value);}
				else if (name.equals("url")) {
					_elementCurrent.setUrl(value);}

			}

		} 
		
		else if (localName.equals("user")) {
			// Indiquons que nous avons trouve  un nouvel user
			_inUser = true;
			// Creons un nouvel user
			_userCurrent = new User();

			// A new User replaces _userCurrent for each user tag, and avatar, followings_ids,
			// blocked_ids and bio tags that follow fill in this same object until the next user
			// starts.
			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);

				if (name.equals("id")) {
					_userCurrent.setId(value);}

				else if (name.equals("login")) {
					_userCurrent.setLogin(value);}

				else if (name.equals("items_count")) {
					_userCurrent.setItemsCount(value);}

				else if (name.equals("jadores")) {
					_userCurrent.setJadores(value);}

				else if (name.equals("credits")) {
					_userCurrent.setCredits(value);}

				else if (name.equals("followings_count")) {
					_userCurrent.setFollowingsCount(value);}

				else if (name.equals("followers_count")) {
					_userCurrent.setFollowersCount(value);}

				else if (name.equals("comments_count")) {
					_userCurrent.setCommentsCount(value);}

				else if (name.equals("birthday")) {
					_userCurrent.setBirthday(value);}

				else if (name.equals("first_name")) {
					_userCurrent.setFirstName(value);}

				else if (name.equals("last_name")) {
					_userCurrent.setLastName(value);}

				else if (name.equals("gender")) {
					_userCurrent.setGender(value);}

				else if (name.equals("updated_at")) {
					_userCurrent.setUpdatedAt(value);}

				else if (name.equals("created_at")) {
					_userCurrent.setCreatedAt(value);}

				else if (name.equals("connected_at")) {
					_userCurrent.setConnectedAt(value);}

				else if (name.equals("score")) {
					_userCurrent.setScore(value);}

				else if (name.equals("location")) {
					_userCurrent.setLocation(value);}

				else if (name.equals("has_android")) {
					// Only the exact string true turns the flag on; false, other spellings or a
					// missing attribute leave the flag as the new User had it.
					if( value!=null && value.equals("true")){
						_userCurrent.setHasAndroid(true);}}

				else if (name.equals("has_iphone")) {
					if( value!=null && value.equals("true")){
						_userCurrent.setHasIphone(true);}}
			}
		} 

		else if (localName.equals("avatar")) {

			// Avatar URLs go to the user most recently started, so an avatar tag is expected
			// nested inside its user.
			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				if (name.equals("small")) {
					_userCurrent.setAvatarSmallUrl(value);}
				else if (name.equals("medium")) {
					_userCurrent.setAvatarMediumUrl(value);}
				else if (name.equals("original")) {
					_userCurrent.setAvatarOriginalUrl(value);}

			}

		} 

		else if (localName.equals("followings_ids")) {

			// followings_ids, blocked_ids and bio carry their data as text rather than attributes,
			// so only a flag is set here; characters appends that text to the user only while
			// _inUser is also true.
			_inFollowings = true;
			

		}
		
		else if (localName.equals("blocked_ids")) {

			_inBlockedIds = true;
			

		}

		else if (localName.equals("bio")) {

			_inBio = true;


		}


		else if (localName.equals("comment")) {
			// Indiquons que nous avons trouve  une nouvelle comment
			_inComment = true;


			// Creons un nouvel comment
			_commentCurrent = new Comment();

			// Comment text is not an attribute; it arrives through a nested body tag handled by
			// characters.
			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				if (name.equals("id")) {
					_commentCurrent.setId(value);}
				else if (name.equals("item_id")) {
					_commentCurrent.setItemId(value);}
				else if (name.equals("created_at")) {
					_commentCurrent.setCreatedAt(value);}
				else if (name.equals("updated_at")) {
					_commentCurrent.setUpdatedAt(value);} 
			}


		}


		else if (localName.equals("body")) {

			// _inBody routes text only together with _inComment, so a body tag elsewhere sets the
			// flag but its text is not stored.
			_inBody = true;

		}
		
		

		else if (localName.equals("dm")) {
			// Indiquons que nous avons trouve  une nouvelle dm
			_inDm = true;

			// Creons un nouvel dm
			_dmCurrent = new Dm();

			// Unlike a comment, a dm takes its body and both users' avatar URLs from attributes,
			// and a nested user tag is attached to it when that user closes.
			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				if (name.equals("user_id")) {
					_dmCurrent.setUserId(value);}
				else if (name.equals("id")) {
					_dmCurrent.setId(value);}
				else if (name.equals("user_login")) {
					_dmCurrent.setUserLogin(value);}
				else if (name.equals("to_user_id")) {
					_dmCurrent.setToUserId(value);}
				else if (name.equals("to_user_login")) {
					_dmCurrent.setToUserLogin(value);}
				else if (name.equals("created_at")) {
					_dmCurrent.setCreatedAt(value);} 
				else if (name.equals("body")) {
					_dmCurrent.setBody(value);}
				else if (name.equals("user_avatar_medium")) {
					_dmCurrent.setUserAvatarMediumUrl(value);} 
				else if (name.equals("user_avatar_small")) {
					_dmCurrent.setUserAvatarSmallUrl(value);}
				else if (name.equals("to_user_avatar_medium")) {
					_dmCurrent.setToUserAvatarMediumUrl(value);}
				else if (name.equals("to_user_avatar_small")) {
					_dmCurrent.setToUserAvatarSmallUrl(value); } 

			}


		}

		else if (localName.equals("notice")) {
			// Indiquons que nous avons trouve  une nouvelle notice
			_inNotice = true;

			// Creons un nouvel notice
			_noticeCurrent = new Notice();

			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				// The users_ids and users_logins attributes are stored unsplit through the
				// notice's single user id and login setters.
				if (name.equals("users_ids")) {
					_noticeCurrent.setUserId(value);}
				else if (name.equals("users_logins")) {
					_noticeCurrent.setUserLogin(value);}
				else if (name.equals("id")) {
					_noticeCurrent.setId(value);}
				else if (name.equals("to_user_id")) {
					_noticeCurrent.setToUserId(value);}
				else if (name.equals("to_user_login")) {
					_noticeCurrent.setToUserLogin(value);}
				else if (name.equals("created_at")) {
					_noticeCurrent.setCreatedAt(value);} 
				else if (name.equals("body")) {
					_noticeCurrent.setBody(value);}
				else if (name.equals("item_id")) {
					_noticeCurrent.setItemId(value);} 
				else if (name.equals("action")) {
					_noticeCurrent.setAction(value);} 

			}

		}

		else if (localName.equals("error")) {
			// Indiquons que nous avons trouve  une nouvelle error
			_inError = true;


			// Creons un nouvel error
			_errorCurrent = new Error();

			// Only the code attribute is read here; the error's message can only grow through
			// characters while _inError is set.
			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				if (name.equals("code")) {
					_errorCurrent.setCode(value);}


			}

		}

		else if (localName.equals("notif")) {
			// Indiquons que nous avons trouve  une nouvelle notif
			_inNotif = true;

			// Creons un nouvel notif
			_notifCurrent = new Notif();

			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				if (name.equals("id")) {
					_notifCurrent.setId(value);}
				else if (name.equals("message")) {
					_notifCurrent.setMessage(value);}
				else if (name.equals("title")) {
					_notifCurrent.setTitle(value);}
				else if (name.equals("body")) {
					_notifCurrent.setBody(value);}
				else if (name.equals("uri")) {
					_notifCurrent.setUri(value);} 
				else if (name.equals("created_at")) {
					_notifCurrent.setCreatedAt(value); }  

			}

		}

		else if (localName.equals("star")) {
			// Indiquons que nous avons trouve  une nouvelle star
			_inStar = true;

			// Creons un nouvel star
			_starCurrent = new Star();

			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				if (name.equals("id")) {
					_starCurrent.setId(value);}
				else if (name.equals("user_id")) {
					_starCurrent.setUserId(value);}
				else if (name.equals("avatar_url")) {
					_starCurrent.setAvatarUrl(value);}
				else if (name.equals("created_at")) {
					_starCurrent.setCreatedAt(value);}
				else if (name.equals("login")) {
					_starCurrent.setLogin(value);}
			}

		}

		else if (localName.equals("promo")) {
			// Indiquons que nous avons trouve  une nouvelle promo
			_inPromo = true;

			// Creons un nouvel promo
			_promoCurrent = new Promo();

			for (int index = 0; index < attributs.getLength(); index++) {    
				String name = attributs.getLocalName(index);
				String value = attributs.getValue(index);
				if (name.equals("id")) {
					_promoCurrent.setId(value);}
				else if (name.equals("title")) {
					_promoCurrent.setTitle(value);}
				else if (name.equals("subtitle")) {
					_promoCurrent.setSubtitle(value);}
				else if (name.equals("created_at")) {
					_promoCurrent.setCreatedAt(value);}
				else if (name.equals("desc")) {
					_promoCurrent.setDesc(value);}
				else if (name.equals("link")) {
					_promoCurrent.setLink(value);}
				else if (name.equals("logo")) {
					_promoCurrent.setLogo(value);}
				else if (name.equals("screenshot")) {
					_promoCurrent.setScreenshot(value);}
				else if (name.equals("target_devices")) {
					_promoCurrent.setTargetDevices(value);}
				else if (name.equals("target_ages")) {
					_promoCurrent.setTargetAges(value);}
				else if (name.equals("target_location")) {
					_promoCurrent.setTargetLocation(value);}
				else if (name.equals("target_sexe")) {
					_promoCurrent.setTargetSexe(value);}
				else if (name.equals("start_date")) {
					_promoCurrent.setStartDate(value);}
				else if (name.equals("end_date")) {
					_promoCurrent.setEndDate(value);} 

			}

		}

		
	}

	/**
	 * SAX may split one text node across several calls, so each branch appends the chunk to what
	 * is already stored instead of replacing it. The branches are tried in order and at most one
	 * receives a chunk, so text inside a value tag goes to the element even when other flags are
	 * set. Text matching no branch, such as whitespace between tags, is dropped.
	 */
	@Override
	public void characters (char ch[], int start, int length) throws SAXException    {

        // Recuperons les caracteres associes a la balise
        //Si on est dans un element

		String text = new String(ch, start, length);

		// For example, chunks "ab" then "cd" in two calls extend the stored value by "abcd".
		if (_inElementValue) {
			String value = _elementCurrent.getValue();
			_elementCurrent.setValue(value + text);
		}


		else if (_inComment && _inBody) {
			String body = _commentCurrent.getBody();
			_commentCurrent.setBody(body + text);
			
		}

		else if (_inFollowings && _inUser) {
			// Followings arrive as one text string, kept as-is on the user through
			// setStrFollowings; any splitting into ids is left to the User class.
			String followings = _userCurrent.getStrFollowings();
			_userCurrent.setStrFollowings( followings + text );
		}
		else if (_inBlockedIds && _inUser) {
			String blockedIds = _userCurrent.getBlockedIds();
			_userCurrent.setBlockedIds( blockedIds + text );
		}
		else if (_inBio && _inUser) {
			String bio = _userCurrent.getBio();
			_userCurrent.setBio( bio + text );
		}

		else if (_inError) {
			String message =  _errorCurrent.getMessage();
			// Text is appended only when the error already holds a non-null message; otherwise the
			// chunk is not stored.
			if(message!=null)
			_errorCurrent.setMessage( message + text );
		}



	}

	/**
	 * A closing tag clears its flag and hands the finished object over. The current-object fields
	 * keep pointing at the last object afterwards until the next start tag of the same kind
	 * replaces them.
	 */
	@Override
	public void endElement (String nameSpaceURI, String localName, String rawName) throws SAXException    {

		if (localName.equals("item")) {
            // Fin de traitement d'un item
			
            _inItem = false;
            // Items go to the list whether or not they gained a user, elements or tags.
            items.add(_itemCurrent);
		}
		else if (localName.equals("element")) {
            _inElement = false;
            // The element and the tag below are attached to the current item, so they must close
            // inside an item that started before them.
            _itemCurrent.addElement(_elementCurrent);
		}
		else if (localName.equals("tag")) {
            _inTag = false;
            _itemCurrent.addTag(_tagCurrent);
		}
		else if (localName.equals("value")) {
            // Closing value stops text routing to the element, so later text inside the same
            // element is not added to its value.
            _inElementValue = false;
		}
		else if (localName.equals("user")) {
			_inUser = false;
			// Every user is added to users whatever its parent, and is also attached to at most
			// one owner, chosen by checking item, comment, star and dm in that order. A user under
			// a notice or at top level is only listed.
			this.users.add(_userCurrent);
			if(this._inItem)
				this._itemCurrent.setUser(_userCurrent);
			else if(this._inComment)
				this._commentCurrent.setUser(_userCurrent);
			else if(this._inStar)
				this._starCurrent.setUser(_userCurrent);
			else if(this._inDm)
				this._dmCurrent.setUser(_userCurrent);
		}
		else if (localName.equals("comment")) {
			_inComment = false;
			// Comments and the dms, notices, notifs, stars and promos below are collected in
			// document order, each list holding objects in the order their closing tags appear.
			this.comments.add(_commentCurrent);
		}
		else if (localName.equals("body")) {
			_inBody = false;
		}
		else if (localName.equals("followings_ids")) {
			_inFollowings = false;
		}
		else if (localName.equals("blocked_ids")) {
			_inBlockedIds = false;
		}
		else if (localName.equals("bio")) {
			_inBio = false;
		}
		else if (localName.equals("error")) {
			_inError = false;
			// The error is listed even if it has no code attribute or message text.
			this.errors.add(_errorCurrent);
		}
		else if (localName.equals("dm")) {
			_inDm = false;
			this.dms.add(_dmCurrent);
		}
		else if (localName.equals("notice")) {
			_inNotice = false;
			this.notices.add(_noticeCurrent);
		}
		else if (localName.equals("notif")) {
            _inNotif = false;
            this.notifs.add(_notifCurrent);
        }
        else if (localName.equals("star")) {
            _inStar = false;
            this.stars.add(_starCurrent);
        }
        else if (localName.equals("promo")) {
            _inPromo = false;
            this.promos.add(_promoCurrent);
        }
		
		

	}

	/**
	 * The getters return the live lists, not copies, so changes made by a caller show up in this
	 * parser's lists.
	 */
	public ArrayList<Item> getItems() {
		return(items);
	}
	
	/**
	 * Keeps items whose user's id is not among blockedIds, comparing with String equals and
	 * preserving item order. Every item needs a user here, since getUser() is dereferenced without
	 * a check. Example: blockedIds {"7"} with items by users 7, 9 and 7 returns just the item by
	 * 9.
	 */
	public ArrayList<Item> getItemsWithoutBlockedUsers(String[] blockedIds) {
		ArrayList<Item> res = new ArrayList<Item>();
		for(int i=0 ; i < items.size() ; i++){
			Item item = items.get(i);
			String userId = item.getUser().getId();
			// The array is wrapped into a list and scanned linearly for each item, so the work
			// grows as items times blocked ids.
			if( !Arrays.asList(blockedIds).contains(userId) )
				res.add(item);
		}
		return(res);
	}

	public ArrayList<Comment> getComments() {
		return(comments);
	}

	public ArrayList<Dm> getDms() {
		return(dms);
	}

	public ArrayList<Notice> getNotices() {
		return(notices);
	}

	public ArrayList<Star> getStars() {
		return(stars);
	}

	public ArrayList<Promo> getPromos() {
		return(promos);
	}

	public ArrayList<User> getUsers() {
		return(users);
	}
	
	public ArrayList<Error> getErrors() {
		return(errors);
	}
	
	public ArrayList<Notif> getNotifs() {
		return(notifs);
	}
	
	/**
	 * Joins the messages of all collected errors into one string for display.
	 */
	public String getMessages(){
		StringBuffer sb = new StringBuffer();
		sb.append("");
		for (Iterator<Error> iterator = errors.iterator(); iterator.hasNext();) {
			Error error = iterator.next();
			// Each message is followed by a newline, so errors "a" and "b" give "a\nb\n" and no
			// errors give an empty string; a null message appears as the text null.
			sb.append(error.getMessage()+"\n");
		}
		return(sb.toString());
	}

	public User getFirstUser(){
		// Returns null instead of throwing when the list is missing or empty, and the other
		// getFirst methods below follow the same rule for their own lists.
		return( users!=null && users.size()>0 ? users.get(0) : null );
	}
	
	public Error getFirstError(){
		return( errors!=null && errors.size()>0 ? errors.get(0) : null );
	}
	
	public Item getFirstItem(){
		return( items!=null && items.size()>0 ? items.get(0) : null );
	}
	
	public Dm getFirstDm(){
		return( dms!=null && dms.size()>0 ? dms.get(0) : null );
	}
	
	public Promo getFirstPromo(){
		return( promos!=null && promos.size()>0 ? promos.get(0) : null );
	}
}
