package com.galmelor.poslib.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.printer.StandInPrinter;

/**
 * One receipt of two items per printer protocol, built by the protocol's command factory, sent
 * through the connection PrinterService chooses for the printer, to the stand-in printer on
 * 127.0.0.1; then the printer's own error answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class PrinterProtocolsTest {

	private POSlibApp app;
	private PrinterService service;
	private StandInPrinter standIn;

	@Before
	public void setUp() {
		app = (POSlibApp) RuntimeEnvironment.getApplication();
		BistroDatabaseHelper.getInstance(app);
		Location location = new Location();
		location.setName("Bistro Test");
		location.setCurrency("PLN");
		location.setNip("1234567890");
		app.setCurrentLocation(location);
		service = Robolectric.buildService(PrinterService.class).get();
	}

	@After
	public void tearDown() {
		BistroDatabaseHelper.release();
		if (standIn != null) {
			standIn.close();
		}
	}

	private static OrderItem item(String name, double price, String taxCode) {
		OrderItem item = new OrderItem(UUID.randomUUID());
		item.setItemName(name);
		item.setItemSizeName("L");
		item.setQuantity(1);
		item.setQuantityType("szt");
		item.setGrossPriceSingle(price);
		item.setGrossPriceTotalPure(price);
		item.setGrossPriceTotal(price);
		item.setGrossPriceTotalWithGlobalDiscount(price);
		item.setTaxCode(taxCode);
		item.setTaxRate(taxCode.equals("A") ? 23 : 8);
		item.setActive(true);
		return item;
	}

	private static Order order() {
		Order order = new Order(UUID.randomUUID());
		order.setOrderItems(new ArrayList<>(Arrays.asList(item("Pizza Margherita", 25.00, "A"), item("Cola", 6.50, "B"))));
		for (OrderItem item : order.getOrderItems()) {
			item.setOrder(order);
		}
		order.setGrossPriceTotal(31.50);
		order.setActive(true);
		PaymentMethod method = new PaymentMethod();
		method.setName("Cash");
		method.setPrintReceipt(true);
		Payment payment = new Payment();
		payment.setMethod(method);
		payment.setMethodName("Cash");
		payment.setReceiptType(PaymentType.cash);
		payment.setAmount(31.50);
		payment.setSubtotalAmount(31.50);
		payment.setActive(true);
		order.setPayments(new ArrayList<>(Arrays.asList(payment)));
		return order;
	}

	private static Printer printer(Printer.Protocol protocol, DeviceConnectionType type, String address) {
		Printer printer = new Printer(UUID.randomUUID());
		printer.setPrinterName(protocol.name());
		printer.setProtocol(protocol);
		printer.setConnectionType(type);
		printer.setDeviceAddress(address);
		printer.addSupportedMode(Mode.FISCAL);
		printer.setWidth(Printer.PaperWidth.medium);
		return printer;
	}

	/** The receipt's commands from the protocol's factory, run through PrinterService's connection. */
	private ResponseStatus printReceipt(Printer printer, Order order) {
		List<AbstractCommand> commands = AbstractCommandFactory.getFactory(printer.getProtocol(), app).getTransaction(order, printer);
		Transaction transaction = new Transaction(commands);
		AbstractPrinterConnection connection = service.createPrinterConnection(transaction, printer, "org.velterix.galmelor.printer.PRINT_ORDER");
		return connection.execute();
	}

	private static List<String> frames(String data, char start, char end) {
		List<String> frames = new ArrayList<>();
		Matcher m = Pattern.compile(Pattern.quote(String.valueOf(start)) + "([^" + Pattern.quote(String.valueOf(end)) + "]*)" + Pattern.quote(String.valueOf(end))).matcher(data);
		while (m.find()) {
			frames.add(m.group(1));
		}
		return frames;
	}

	@Test
	public void posnetReceiptCarriesItemsTotalAndChecksums() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET.getNetworkPort());
		ResponseStatus status = printReceipt(printer(Printer.Protocol.POSNET, DeviceConnectionType.net, "127.0.0.1"), order());

		assertEquals(ResponseStatus.SUCCESS, status);
		List<String> frames = frames(standIn.receivedText(), '\u0002', '\u0003');
		for (String frame : frames) {
			int hash = frame.lastIndexOf('#');
			assertEquals(frame, Integer.toHexString(StandInPrinter.crc16(frame.substring(0, hash))), frame.substring(hash + 1));
		}
		String text = String.join("\n", frames);
		assertTrue(text, text.contains("trline\tnaPizza Margherita (L)\tvt0\tpr2500\t"));
		assertTrue(text, text.contains("trline\tnaCola (L)\tvt1\tpr650\t"));
		assertTrue(text, text.contains("trend\tto3150\t"));
	}


	/** XOR checksum of the Novitus/Thermal frames, as two upper-case hex digits after the body. */
	private static String xorChecksum(String body) {
		int s = 0xFF;
		for (char c : body.toCharArray()) {
			s ^= c & 0xFF;
		}
		return String.format("%02X", s);
	}

	private void assertNovitusFamilyReceipt(Printer.Protocol protocol) throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.NOVITUS, protocol.getNetworkPort());
		ResponseStatus status = printReceipt(printer(protocol, DeviceConnectionType.net, "127.0.0.1"), order());

		assertEquals(ResponseStatus.SUCCESS, status);
		List<String> frames = frames(standIn.receivedText().replace("\u001b\\", "\u0003").replace("\u001bP", "\u0002"), '\u0002', '\u0003');
		String pizza = null;
		for (String frame : frames) {
			if (frame.contains("Pizza Margherita")) {
				pizza = frame;
			}
		}
		assertTrue(frames.toString(), pizza != null);
		assertEquals(xorChecksum(pizza.substring(0, pizza.length() - 2)), pizza.substring(pizza.length() - 2));
		String text = String.join("\n", frames);
		assertTrue(text, text.contains("Cola"));
		assertTrue(text, text.contains("31.50"));
	}

	@Test
	public void novitusReceiptCarriesItemsTotalAndChecksums() throws Exception {
		assertNovitusFamilyReceipt(Printer.Protocol.NOVITUS);
	}

	@Test
	public void novitusDepositConfirmationOfAPaidOrder() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.NOVITUS, Printer.Protocol.NOVITUS.getNetworkPort());
		Printer printer = printer(Printer.Protocol.NOVITUS, DeviceConnectionType.net, "127.0.0.1");
		// 31.50 paid in full as 5.10 + 11.20 + 15.20 (a double sum a hair over 31.50), to a seller with a city, no post code
		Order order = order();
		order.getPaymentsList().get(0).setAmount(5.10);
		for (double amount : new double[]{11.20, 15.20}) {
			Payment payment = new Payment();
			payment.setMethod(order.getPaymentsList().get(0).getMethod());
			payment.setReceiptType(PaymentType.cash);
			payment.setAmount(amount);
			payment.setActive(true);
			order.getPaymentsList().add(payment);
		}
		InvoiceSettings seller = new InvoiceSettings();
		seller.setName("Café Bistro");
		seller.setCity("Kraków");
		seller.setNip("1234567890");
		List<AbstractCommand> commands = AbstractCommandFactory.getFactory(Printer.Protocol.NOVITUS, app).getDepositConfirmation(order, seller, printer, false);
		assertEquals(ResponseStatus.SUCCESS, service.createPrinterConnection(new Transaction(commands), printer, "org.velterix.galmelor.printer.PRINT_ORDER").execute());

		List<String> frames = frames(standIn.receivedText().replace("\u001b\\", "\u0003").replace("\u001bP", "\u0002"), '\u0002', '\u0003');
		String text = String.join("\n", frames);
		assertTrue(text, text.contains("Krakow"));
		assertFalse(text, text.contains("null"));
		assertFalse(text, text.contains(app.getString(com.galmelor.poslib.R.string.printing_print_epos_left_to_pay)));
		for (String frame : frames) {
			if (frame.contains("Caf")) {
				assertEquals(frame, xorChecksum(frame.substring(0, frame.length() - 2)), frame.substring(frame.length() - 2));
			}
		}
	}

	@Test
	public void thermalReceiptCarriesItemsTotalAndChecksums() throws Exception {
		assertNovitusFamilyReceipt(Printer.Protocol.THERMAL);
	}

	@Test
	public void thermalInvoiceShowsTheClientCityWithoutPostCode() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.NOVITUS, Printer.Protocol.THERMAL.getNetworkPort());
		Printer printer = printer(Printer.Protocol.THERMAL, DeviceConnectionType.net, "127.0.0.1");
		Invoice invoice = new Invoice(UUID.randomUUID());
		invoice.setNumber("FV 1/2026");
		invoice.setPaidToAt(new java.util.Date());
		invoice.setClientName("Jan Kowalski");
		invoice.setClientCity("Krakow");
		List<AbstractCommand> commands = AbstractCommandFactory.getFactory(Printer.Protocol.THERMAL, app).getTransactionInvoice(order(), invoice, false, printer);
		assertEquals(ResponseStatus.SUCCESS, service.createPrinterConnection(new Transaction(commands), printer, "org.velterix.galmelor.printer.PRINT_ORDER").execute());

		String text = String.join("\n", frames(standIn.receivedText().replace("\u001b\\", "\u0003").replace("\u001bP", "\u0002"), '\u0002', '\u0003'));
		assertTrue(text, text.contains("Jan Kowalski Krakow\r"));
		assertFalse(text, text.contains("null"));
	}

	@Test
	public void exorigoReceiptCarriesItemsAndTotalInFrames() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.EXORIGO, Printer.Protocol.EXORIGO.getNetworkPort());
		ResponseStatus status = printReceipt(printer(Printer.Protocol.EXORIGO, DeviceConnectionType.net, "127.0.0.1"), order());

		assertEquals(ResponseStatus.SUCCESS, status);
		List<String> frames = frames(standIn.receivedText().replace("\u001b\u0080", "\u0002").replace("\u001b\u0083", "\u0003"), '\u0002', '\u0003');
		String text = String.join("\n", frames);
		assertTrue(text, text.contains("DPIZZA MARGHERITA"));
		assertTrue(text, text.contains("DCOLA"));
		assertTrue(text, text.contains("a31.50"));
		assertTrue(text, frames.get(frames.size() - 1).startsWith("E"));
	}

	@Test
	public void pegasReceiptCarriesItemsAndChecksums() throws Exception {
		// PEGAS printers have no network port (getNetworkPort -1): the frames are checked as built
		Printer printer = printer(Printer.Protocol.PEGAS, DeviceConnectionType.net, "127.0.0.1");
		List<AbstractCommand> commands = AbstractCommandFactory.getFactory(Printer.Protocol.PEGAS, app).getTransaction(order(), printer);
		assertTrue(commands.size() > 3);
		String text = "";
		for (AbstractCommand command : commands) {
			byte[] bytes = command.getBytes();
			if (bytes.length > 0) {
				assertEquals(0x1c, bytes[0]);
				int x = 0;
				for (int i = 0; i < bytes.length - 1; i++) {
					x ^= bytes[i];
				}
				assertEquals(command.getClass().getSimpleName(), (byte) x, bytes[bytes.length - 1]);
				text += new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
			}
		}
		assertTrue(text, text.contains("Pizza Margherita"));
		assertTrue(text, text.contains("Cola"));
	}

	@Test
	public void pegasReceiptSendsPolishNamesInCp852() throws Exception {
		Order order = order();
		order.getOrderItems().get(0).setItemName("Kiełbasa");
		List<AbstractCommand> commands = AbstractCommandFactory.getFactory(Printer.Protocol.PEGAS, app).getTransaction(order, printer(Printer.Protocol.PEGAS, DeviceConnectionType.net, "127.0.0.1"));
		String text = "";
		for (AbstractCommand command : commands) {
			text += new String(command.getBytes(), "CP852");
		}
		assertTrue(text, text.contains("Kiełbasa"));
	}

	@Test
	public void pegasVatRateIsSetWithItsCommandByte() throws Exception {
		Tax tax = new Tax(UUID.randomUUID());
		tax.setCode("A");
		tax.setRate(23);
		tax.setActive(true);
		List<AbstractCommand> commands = AbstractCommandFactory.getFactory(Printer.Protocol.PEGAS, app).getSetVatCommand(Collections.singletonMap("A", tax), printer(Printer.Protocol.PEGAS, DeviceConnectionType.net, "127.0.0.1"));
		// after the 0x1c start byte and the 0x01 command byte
		assertEquals((byte) 0xbe, commands.get(0).getBytes()[2]);
	}


	@Test
	public void posnetPReceiptCarriesItemsInFormLines() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET_P.getNetworkPort());
		ResponseStatus status = printReceipt(printer(Printer.Protocol.POSNET_P, DeviceConnectionType.net, "127.0.0.1"), order());

		assertEquals(ResponseStatus.SUCCESS, status);
		List<String> frames = frames(standIn.receivedText(), '\u0002', '\u0003');
		for (String frame : frames) {
			int hash = frame.lastIndexOf('#');
			assertEquals(frame, Integer.toHexString(StandInPrinter.crc16(frame.substring(0, hash))), frame.substring(hash + 1));
		}
		String text = String.join("\n", frames);
		assertTrue(text, text.contains("Pizza Margherita"));
		assertTrue(text, text.contains("Cola"));
		assertTrue(text, text.contains("31.50"));
	}

	@Test
	public void posnetPReceiptPrintsTheChangeUnderItsOwnLabel() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET_P.getNetworkPort());
		Order order = order();
		// 50.00 handed over for 31.50: 18.50 back
		Payment cash = order.getPayments().iterator().next();
		cash.setAmount(50.00);
		cash.setChange(18.50);
		assertEquals(ResponseStatus.SUCCESS, printReceipt(printer(Printer.Protocol.POSNET_P, DeviceConnectionType.net, "127.0.0.1"), order));

		String text = String.join("\n", frames(standIn.receivedText(), '\u0002', '\u0003'));
		// under the cash payment, not as a second "Cash" line
		assertTrue(text, text.matches("(?s).*Cash +50\\.00\n.*Change +18\\.50\n.*"));
	}

	@Test
	public void posnetPReceiptShowsTheVatSumWhenSetToPrintTaxes() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET_P.getNetworkPort());
		Printer printer = printer(Printer.Protocol.POSNET_P, DeviceConnectionType.net, "127.0.0.1");
		printer.addSupportedMode(Mode.PRINT_TAX);
		ResponseStatus status = printReceipt(printer, order());

		assertEquals(ResponseStatus.SUCCESS, status);
		String text = standIn.receivedText();
		assertTrue(text, text.contains(app.getString(com.galmelor.poslib.R.string.vat_sum)));
	}

	@Test
	public void posnetPReturnSlipListsARefundedItemWithoutMealSize() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET_P.getNetworkPort());
		Printer printer = printer(Printer.Protocol.POSNET_P, DeviceConnectionType.net, "127.0.0.1");
		Order order = order();
		order.getOrderItems().get(0).setRefundedToOrderItem(new OrderItem(UUID.randomUUID()));
		Transaction transaction = AbstractCommandFactory.getFactory(Printer.Protocol.POSNET_P, app).getItemReturnCommand(order, null, new java.util.HashSet<>(), printer);
		ResponseStatus status = service.createPrinterConnection(transaction, printer, "org.velterix.galmelor.printer.PRINT_ORDER").execute();

		assertEquals(ResponseStatus.SUCCESS, status);
		String text = standIn.receivedText();
		assertTrue(text, text.contains("Pizza Margherita"));
	}

	@Test
	public void printQueueHandsOutEachJobAheadOfTheJobsRankedAfterIt() throws Exception {
		Printer printer = printer(Printer.Protocol.POSNET, DeviceConnectionType.net, "127.0.0.1");
		AbstractCommandFactory factory = AbstractCommandFactory.getFactory(Printer.Protocol.POSNET, app);
		Order first = order();
		// the first order's kitchen note, another order's receipt, then the first order's receipt
		service.printQueue.put(new TransactionPriorityContainer(printer, new Transaction(factory.getTransaction(first, printer)), "org.velterix.galmelor.printer.NOTIFY_KITCHEN", null));
		service.printQueue.put(new TransactionPriorityContainer(printer, new Transaction(factory.getTransaction(order(), printer)), "org.velterix.galmelor.printer.PRINT_ORDER", null));
		service.printQueue.put(new TransactionPriorityContainer(printer, new Transaction(factory.getTransaction(first, printer)), "org.velterix.galmelor.printer.PRINT_ORDER", null));
		List<TransactionPriorityContainer> handedOut = new ArrayList<>();
		service.printQueue.drainTo(handedOut);

		for (int i = 0; i < handedOut.size(); i++) {
			for (int j = i + 1; j < handedOut.size(); j++) {
				assertTrue(handedOut.get(i).getAction() + " before " + handedOut.get(j).getAction(), handedOut.get(i).compareTo(handedOut.get(j)) <= 0);
			}
		}
	}

	@Test
	public void aspaReceiptIsPostedAsJsonCommands() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.HTTP, 0);
		// day information (67) answers with its fields, the fifth being the receipt counter that closing (56) moves on
		int[] receipts = {7};
		standIn.setHttpReply((path, body, paperOut) -> {
			if (body.contains("\"cmd\":56")) {
				receipts[0]++;
			}
			return body.contains("\"cmd\":67") ? "0,0,0,0," + receipts[0] + ",0" : "{\"status\":\"OK\"}";
		});
		ResponseStatus status = printReceipt(printer(Printer.Protocol.ASPA, DeviceConnectionType.http_service, "http://127.0.0.1:" + standIn.getPort()), order());

		assertEquals(ResponseStatus.SUCCESS, status);
		String requests = String.join("\n", standIn.requests());
		assertTrue(requests, requests.contains("POST /json/fp550/cmdline"));
		assertTrue(requests, requests.contains("\"cmd\":48"));
		assertTrue(requests, requests.contains("Pizza Margherita"));
		assertTrue(requests, requests.contains("Cola"));
		assertTrue(requests, requests.contains("\"cmd\":56"));
	}

	@Test
	public void aspaReceiptSendsEachOfTwoPaymentsToTheCent() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.HTTP, 0);
		int[] receipts = {7};
		standIn.setHttpReply((path, body, paperOut) -> {
			if (body.contains("\"cmd\":56")) {
				receipts[0]++;
			}
			return body.contains("\"cmd\":67") ? "0,0,0,0," + receipts[0] + ",0" : "{\"status\":\"OK\"}";
		});
		// 1.15 in cash (114.999... hundredths as a double), the rest by card
		Order order = order();
		Payment cash = order.getPayments().iterator().next();
		cash.setAmount(1.15);
		Payment card = new Payment();
		card.setMethod(cash.getMethod());
		card.setReceiptType(PaymentType.credit_card);
		card.setAmount(30.35);
		card.setActive(true);
		order.getPayments().add(card);
		ResponseStatus status = printReceipt(printer(Printer.Protocol.ASPA, DeviceConnectionType.http_service, "http://127.0.0.1:" + standIn.getPort()), order);

		assertEquals(ResponseStatus.SUCCESS, status);
		String requests = String.join("\n", standIn.requests());
		assertTrue(requests, requests.contains("P1.15"));
		assertTrue(requests, requests.contains("C30.35"));
	}

	@Test
	public void httpServiceReceiptIsPostedInOneRequest() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.HTTP, 0);
		standIn.setHttpReply((path, body, paperOut) -> "");
		ResponseStatus status = printReceipt(printer(Printer.Protocol.FLINK, DeviceConnectionType.http_service, "http://127.0.0.1:" + standIn.getPort()), order());

		assertEquals(ResponseStatus.SUCCESS, status);
		assertEquals(1, standIn.requests().size());
		String request = standIn.requests().get(0);
		assertTrue(request, request.contains("Pizza Margherita (L);25.0;1.0"));
		assertTrue(request, request.contains("Cola (L);6.5;1.0"));
	}

	@Test
	public void httpServiceReceiptLeavesNoConnectionToThePrinterOpen() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.HTTP, 0);
		standIn.setHttpReply((path, body, paperOut) -> "OK");
		ResponseStatus status = printReceipt(printer(Printer.Protocol.FLINK, DeviceConnectionType.http_service, "http://127.0.0.1:" + standIn.getPort()), order());

		assertEquals(ResponseStatus.SUCCESS, status);
		// the printer answers and hangs up (Connection: close); once it has, no socket of ours is left open to it
		long until = System.currentTimeMillis() + 5000;
		while (sockets(1, standIn.getPort(), "01") > 0 && System.currentTimeMillis() < until) {
			Thread.sleep(20);
		}
		assertEquals(0, sockets(2, standIn.getPort(), "08"));
	}

	/** This host's TCP sockets in the state (01 established, 08 closed by the peer only) whose local (column 1) or remote (2) port is the port. */
	private static int sockets(int column, int port, String state) throws Exception {
		int count = 0;
		for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(table))) {
				String[] f = line.trim().split("\\s+");
				if (f[column].endsWith(String.format(":%04X", port)) && f[3].equals(state)) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void httpServiceInvoiceEndsWithItsClosingRecordOnALineOfItsOwn() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.HTTP, 0);
		standIn.setHttpReply((path, body, paperOut) -> "");
		Printer printer = printer(Printer.Protocol.FLINK, DeviceConnectionType.http_service, "http://127.0.0.1:" + standIn.getPort());
		Invoice invoice = new Invoice(UUID.randomUUID());
		invoice.setNumber("FV 1/2026");
		invoice.setPaidToAt(new java.util.Date());
		invoice.setClientName("Jan Kowalski");
		invoice.setClientCity("Krakow");
		List<AbstractCommand> commands = AbstractCommandFactory.getFactory(Printer.Protocol.FLINK, app).getTransactionInvoice(order(), invoice, false, printer);
		assertEquals(ResponseStatus.SUCCESS, service.createPrinterConnection(new Transaction(commands), printer, "org.velterix.galmelor.printer.PRINT_ORDER").execute());

		String request = standIn.requests().get(0);
		assertTrue(request, request.contains("Pizza Margherita (L);25.0;1.0"));
		assertTrue(request, request.contains(";Krakow;"));
		assertTrue(request, request.contains("T,1,______,_,__;0;;;;;\nT,1,______,_,__;;;;;;"));
	}

	@Test
	public void obderaReceiptIsPostedAsJson() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.HTTP, Printer.Protocol.OBDERA.getNetworkPort());
		standIn.setHttpReply((path, body, paperOut) -> path.startsWith("/info")
				? "{\"deviceFiscalId\":\"STANDIN1\",\"status\":\"Ok\"}"
				: paperOut ? "{\"printStatus\":\"NotPrinted\",\"status\":\"Ok\"}" : "{\"printStatus\":\"Printed\",\"status\":\"Ok\"}");
		ResponseStatus status = printReceipt(printer(Printer.Protocol.OBDERA, DeviceConnectionType.net, "127.0.0.1"), order());

		assertEquals(ResponseStatus.SUCCESS, status);
		String print = null;
		for (String request : standIn.requests()) {
			if (request.startsWith("POST /print")) {
				print = request;
			}
		}
		assertTrue(standIn.requests().toString(), print != null);
		assertTrue(print, print.contains("Pizza Margherita"));
		assertTrue(print, print.contains("\"priceSingle\":2500"));
		assertTrue(print, print.contains("\"priceSingle\":650"));
	}

	@Test
	public void posnetPTrialPrintShowsTheLocationPostCodeWithoutCity() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET_P.getNetworkPort());
		app.getCurrentLocation().setPostcode("00-950");
		// the factories are cached with the application of the test that first asked, as one started app keeps them
		AbstractCommandFactory.factoryCache.remove(Printer.Protocol.POSNET_P);
		Printer printer = printer(Printer.Protocol.POSNET_P, DeviceConnectionType.net, "127.0.0.1");
		List<AbstractCommand> commands = AbstractCommandFactory.getFactory(Printer.Protocol.POSNET_P, app).getTransactionTrial(order(), printer);
		ResponseStatus status = service.createPrinterConnection(new Transaction(commands), printer, "org.velterix.galmelor.printer.PRINT_ORDER").execute();

		assertEquals(ResponseStatus.SUCCESS, status);
		String text = standIn.receivedText();
		assertTrue(text, text.contains("Pizza Margherita"));
		assertTrue(text, text.contains("00-950"));
		assertFalse(text, text.contains("null"));
		// each form line fits the 38 characters of the paper
		Matcher line = Pattern.compile("formline\ts1([^\n]*)\n").matcher(text);
		while (line.find()) {
			assertTrue("[" + line.group(1) + "]", line.group(1).length() <= 38);
		}
	}

	@Test
	public void posnetPrinterWithoutPaperStopsBeforeTheReceipt() throws Exception {
		standIn = new StandInPrinter(StandInPrinter.Kind.POSNET, Printer.Protocol.POSNET.getNetworkPort());
		standIn.setPaperOut(true);
		ResponseStatus status = printReceipt(printer(Printer.Protocol.POSNET, DeviceConnectionType.net, "127.0.0.1"), order());

		assertEquals(ResponseStatus.FAILED, status);
		assertFalse(standIn.receivedText(), standIn.receivedText().contains("trline"));
	}
}
