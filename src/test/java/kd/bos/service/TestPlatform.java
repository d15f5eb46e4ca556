/*
 * The tests' host: one bill type with attachment and picture fields on its header, an entry and a
 * sub-entry, its form and an extension form, the users' grants, and saved bills to work on.
 */
package kd.bos.service;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ThumbnailsParameter;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.openapi.api.model.OpenApiResponse;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * All setup sits in a static block that runs once, when the class is first initialized. Reading
 * compile-time constants such as BILL does not trigger it, so tests call actAs or newBill first.
 */
public final class TestPlatform {

    public static final String BILL = "test_bill";
    public static final String EXT_FORM = "test_bill_ext";
    /** Has every right; NOBODY has none; VIEWER may view but not download; EDITOR may modify but not upload. */
    public static final long USER = 1L;
    public static final long NOBODY = 2L;
    public static final long VIEWER = 3L;
    public static final long EDITOR = 4L;
    /**
     * The four permission item ids are passed to PermissionServiceHelper.grant as they stand, each
     * granted on BILL.
     */
    public static final String MODIFY = "4715a0df000000ac";
    public static final String VIEW = "47150e89000000ac";
    public static final String UPLOAD = "2NJ5SR4NUEJ=";
    public static final String DOWNLOAD = "2NJ5XVVCMBCL";

    static {
        MainEntityType bill = new MainEntityType(BILL, "FId", "testapp", "testapp");
        new AttachmentProp("attfield", "t_test_attfield", bill, ".txt,.png");
        new PictureProp("picture", "FPicture", bill, 0, null);
        new PictureProp("smallpicture", "FSmallPicture", bill, 1, null);
        // thumbpicture carries two thumbnail parameters, tagged small and tiny. The image removal
        // test names these tags in its thumbparam entries and looks for files with their suffixes.
        new PictureProp("thumbpicture", "FThumbPicture", bill, 0,
                Arrays.asList(new ThumbnailsParameter("small", "0.5"), new ThumbnailsParameter("tiny", "0.25")));
        EntryType entry = new EntryType("entry", bill, "FEntryId");
        new AttachmentProp("entryatt", "t_test_entryatt", entry, "");
        new PictureProp("entrypicture", "FEntryPicture", entry, 0, null);
        // The sub-entry hangs under the entry, and the form mirrors this by nesting the subentry
        // grid inside the entry grid, so clearing the entry's caches also reaches subatt.
        SubEntryType subEntry = new SubEntryType("subentry", entry, "FSubEntryId");
        new AttachmentProp("subatt", "t_test_subatt", subEntry, "");
        new PictureProp("subpicture", "FSubPicture", subEntry, 0, null);
        EntityMetadataCache.put(bill);

        FormRoot form = new FormRoot(BILL);
        Container entryGrid = new Container("entry");
        Container subEntryGrid = new Container("subentry");
        subEntryGrid.getItems().add(new AttachmentEdit("subatt"));
        entryGrid.getItems().add(new AttachmentEdit("entryatt"));
        entryGrid.getItems().add(subEntryGrid);
        // The two header panels let the sharing test bind the files of each panel under a
        // different bill type.
        form.getItems().add(new AttachmentPanel("attachmentpanel", "txt,png"));
        form.getItems().add(new AttachmentPanel("secondpanel", ""));
        form.getItems().add(new AttachmentEdit("attfield"));
        form.getItems().add(entryGrid);
        FormMetadataCache.put(BILL, form);
        // A second form with its own panel is registered under EXT_FORM.
        FormRoot extForm = new FormRoot(EXT_FORM);
        extForm.getItems().add(new AttachmentPanel("extpanel", ""));
        FormMetadataCache.put(EXT_FORM, extForm);

        // USER gets all four items, VIEWER only VIEW, EDITOR only MODIFY, and NOBODY nothing.
        for (String item : new String[]{MODIFY, VIEW, UPLOAD, DOWNLOAD}) {
            PermissionServiceHelper.grant(USER, BILL, item);
        }
        PermissionServiceHelper.grant(VIEWER, BILL, VIEW);
        PermissionServiceHelper.grant(EDITOR, BILL, MODIFY);
    }

    private TestPlatform() {
    }

    /** Acts as the user in a new open API call. */
    public static void actAs(long userId) {
        // Both the request context and the open API response are replaced on every call, so a test
        // can switch users between controller calls.
        RequestContext.set(new RequestContext(userId, "tenant", "account"));
        ServiceApiContext.setResponse(new OpenApiResponse<>());
    }

    /** Saves a new bill with one entry row that holds one sub-entry row. */
    public static DynamicObject newBill() {
        // The bill is built from the cached type, and one entry row holding one sub-entry row is
        // added before the save, so entryRow and subEntryRow have rows to return.
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(BILL));
        bill.getDynamicObjectCollection("entry").addNew().getDynamicObjectCollection("subentry").addNew();
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    public static DynamicObject entryRow(DynamicObject bill) {
        // get(0) throws IndexOutOfBoundsException on a bill without entry rows.
        return bill.getDynamicObjectCollection("entry").get(0);
    }

    public static DynamicObject subEntryRow(DynamicObject bill) {
        return entryRow(bill).getDynamicObjectCollection("subentry").get(0);
    }

    public static OpenApiFile file(String name, byte[] data) {
        // The content type is left empty.
        return new OpenApiFile(name, "", false, data);
    }

    /** A PNG of random pixels, so that it compresses poorly. */
    public static byte[] png(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The seed comes from the size, so the same size always gives the same pixels; for
        // example, 40 by 30 gives seed 1270.
        Random random = new Random(width * 31L + height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // An IOException from ImageIO is rethrown unchecked, so callers need not declare it.
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
