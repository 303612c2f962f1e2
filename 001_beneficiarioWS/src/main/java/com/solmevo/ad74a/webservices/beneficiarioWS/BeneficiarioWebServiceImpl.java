/*
 * Receives the two SOAP calls and hands each XML string to BeneficiarioProccesService, tagged with
 * a TipoComunicacionEnum value naming the operation. Extending SpringBeanAutowiringSupport lets an
 * endpoint created by the web-service container get its service injected from the Spring context.
 * Each operation returns a freshly constructed Respuesta that it never fills in, so the caller
 * learns the outcome only from whether an exception is raised.
 */
package com.solmevo.ad74a.webservices.beneficiarioWS;

import com.solmevo.ad74a.ws.server.beneficiario.model.TipoComunicacionEnum;
import com.solmevo.ad74a.ws.server.beneficiario.service.BeneficiarioProccesService;
import com.solmevo.ad74a.ws.server.televida.model.Respuesta;

import javax.jws.HandlerChain;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.support.SpringBeanAutowiringSupport;

/**
 * Implementación del WebService.
 */
@WebService(name = "BeneficiarioWebService",
            serviceName = "BeneficiarioWebService", 
            targetNamespace = "http://com.solmevo.ad74a.webservice")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL, parameterStyle = SOAPBinding.ParameterStyle.WRAPPED)
@HandlerChain(file = "server-handlers.xml")
public class BeneficiarioWebServiceImpl extends SpringBeanAutowiringSupport implements BeneficiadioWebService {
	
	private final static Logger logger = LoggerFactory.getLogger(BeneficiarioWebServiceImpl.class);
	
	/**
	 * This is set from the current Spring web application context by the superclass constructor,
	 * not by JAX-WS, and both operations depend on it being present.
	 */
	@Autowired
	private BeneficiarioProccesService beneficiarioProccesService;
	
	@Override
	public Respuesta esBeneficiario( @WebParam(name="xmlRecibido",mode = WebParam.Mode.IN) String xmlRecibido) throws Exception {
		// It logs the full incoming XML at debug level, and the string concatenation runs even
		// when debug logging is off.
		logger.debug("BeneficiarioWebServiceImpl - esBeneficiario: " + xmlRecibido);
		// When processing throws, the error goes back to the client as a SOAP fault.
		Respuesta result = new Respuesta();
		try {
			// El webservice recibe el mensaje y lo envía para poder procesarlo.
			this.beneficiarioProccesService.proccesMessage(TipoComunicacionEnum.ES_BENEFICIARIO, xmlRecibido);
			
		} catch (Throwable e) {
			// The stack trace goes to standard error before the same exception is rethrown
			// unchanged.
			e.printStackTrace();
			throw e;
		}
		// The result stays as constructed whatever proccesMessage did.
		return result;
	}

	@Override
	public Respuesta datosBeneficiario(@WebParam(name="xmlRecibido",mode = WebParam.Mode.IN) String xmlRecibido) throws Exception {
		// It mirrors esBeneficiario and differs only in passing DATOS_BENEFICIARIO to the service.
		logger.debug("BeneficiarioWebServiceImpl - datosBeneficiario: " + xmlRecibido);
		Respuesta result = new Respuesta();
		try {
			// El webservice recibe el mensaje y lo envía para poder procesarlo.
			this.beneficiarioProccesService.proccesMessage(TipoComunicacionEnum.DATOS_BENEFICIARIO, xmlRecibido);
			
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}	
}
