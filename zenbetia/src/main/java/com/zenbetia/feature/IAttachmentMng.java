/*
 * Declares attachment operations for a layer: adding, describing, checking, deleting and updating
 * attachments, each driven by an AttachmentOption and failing with EcityException, plus listing
 * the attachment ids of one object.
 */
package com.zenbetia.feature;

import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.exception.EcityException;

import java.util.List;

public abstract interface IAttachmentMng {
		public AttachmentEditResponse addAttachment(AttachmentOption attOption)
			throws EcityException;

		public AttachmentsInfoResponse attachmentsInfo(AttachmentOption attOption) throws EcityException;

		public boolean hasAttachmentsInfo(AttachmentOption attOption) throws EcityException;
		
		public AttachmentEditResponse deleteAttachment(AttachmentOption attOption) throws EcityException;
		
		/**
		 * Takes the owning object's id directly rather than an AttachmentOption.
		 */
		public List<Integer> getAttachmentIds(int objectId) throws EcityException;
		
		public AttachmentEditResponse updateAttachment(AttachmentOption attOption) throws EcityException;
	}
